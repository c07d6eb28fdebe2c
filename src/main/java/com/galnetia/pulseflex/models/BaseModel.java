/*
 * Abstract contract for a model stored in a database table: a subclass names its table, supplies
 * maps of data for insert, query, update and delete, builds query data from a query-type string
 * and arguments, and turns an Android Cursor into a list of results.
 */
package com.galnetia.pulseflex.models;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class BaseModel {
    public static final String CONDITIONKEY = "condition";
    public static final String OBJECTKEY = "object";
    public static final String PARAMETERSKEY = "parameters";

    public static final String DQUOTE = "'";
    
    public static final String QUERY_ONE = "QUERY_ONE";
    public static final String QUERY_ALL = "QUERY_ALL";
    
    public abstract String getTableName();    
    public abstract HashMap<String, Object> getInsertData();
    public abstract HashMap<String,Object>  getQueryData(String queryType,Object[] arguments);
    public abstract HashMap<String, Object> getUpdateData();
    public abstract HashMap<String,Object> getDeleteData();
    public abstract ArrayList<?> getQueryResult(Cursor cursor);
}
