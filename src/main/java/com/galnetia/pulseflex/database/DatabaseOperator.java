/*
 * Runs insert, update, delete and raw query operations against one writable SQLite database that
 * is opened in the constructor and held until releaseDBResource closes it. Each operation asks a
 * BaseModel for its table name and a map of arguments, reading the keys object, condition and
 * parameters, and passes them to SQLiteDatabase. Failures and zero-row results are only logged,
 * never thrown or returned.
 */
package com.galnetia.pulseflex.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galnetia.pulseflex.models.BaseModel;
import com.galnetia.pulseflex.utils.SLLog;

import java.util.HashMap;

public class DatabaseOperator {

	private final static String TAG = "DatabaseOperator";
	private final static int DBOPERATIONNOEFFECT = 0;
	private final static int DBOPERATIONFAILED = -1;
	/**
	 * Opened once in the constructor and shared by every operation. After releaseDBResource closes
	 * it, further calls on this instance would throw IllegalStateException.
	 */
	private SQLiteDatabase mDB = null;
	
	public DatabaseOperator(SQLiteOpenHelper dbHelper) {
		mDB = dbHelper.getWritableDatabase();
	}

	public void releaseDBResource() {
		mDB.close();
	}
	
	public void insert(BaseModel model) {
		String tableName = model.getTableName();
		// parse insert object
		ContentValues cv = (ContentValues)model.getInsertData().get("object");
		// insert object into database
		if (DBOPERATIONFAILED == mDB.insert(tableName, null, cv)) {
			SLLog.e(TAG, "insert(), insert failed.");
		}
	}

	@SuppressWarnings("unchecked")
	public void update(BaseModel model) {
		String tableName = model.getTableName();
		// parse update object
		HashMap<String, Object> dataMap = (HashMap<String, Object>)model.getUpdateData();
		ContentValues cv = (ContentValues)dataMap.get("object");
		String whereClause = (String)dataMap.get("condition");
		String[] whereArgs = (String[])dataMap.get("parameters");
		// update object
		if (mDB.update(tableName, cv, whereClause, whereArgs) == DBOPERATIONNOEFFECT) {
			SLLog.e(TAG, "update(), nothing is updated.");
		}
	}

	@SuppressWarnings("unchecked")
	public void delete(BaseModel model) {
		String tableName = model.getTableName();
		// parse delete object
		HashMap<String, Object> dataMap = (HashMap<String, Object>)model.getDeleteData();
		String whereClause = (String)dataMap.get("condition");
		String[] whereArgs = (String[])dataMap.get("parameters");
		// delete object
		if (mDB.delete(tableName, whereClause, whereArgs) == DBOPERATIONNOEFFECT) {
			SLLog.e(TAG, "delete(), nothing is deleted.");
		}
	}

	@SuppressWarnings("unchecked")
	public Cursor query(BaseModel model, String method, Object[] obj) {
		// model provide query functionalities here
		HashMap<String, Object> dataMap = (HashMap<String, Object>)model.getQueryData(method, obj);
		String sql = (String)dataMap.get("condition");
		String[] args = (String[])dataMap.get("parameters");
		// The returned cursor stays open, so the caller must close it, and it becomes unusable
		// once releaseDBResource closes the database.
		return mDB.rawQuery(sql, args);
	}
}
