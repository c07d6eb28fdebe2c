/*
 * Scene record mapped to the "scenes" table, with an id, a name and a MAC list string. The
 * BaseModel overrides return HashMaps keyed "object", "condition" and "parameters" for the caller
 * that runs them: an insert ContentValues, a delete condition on the name, and a raw SELECT for
 * one scene or for all of them. getQueryResult turns a cursor back into SLSceneInfo objects.
 */
package com.galnetia.pulseflex.info;

import android.content.ContentValues;
import android.database.Cursor;

import com.galnetia.pulseflex.models.BaseModel;

import java.util.ArrayList;
import java.util.HashMap;

public class SLSceneInfo extends BaseModel {

	private long id; // main key

	private String name; // the name of the scene

	private String macList; // the cloud devices belongs to this scene

	private static final String TABLENAME = "scenes";

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMacList() {
		return macList;
	}

	public void setMacList(String macList) {
		this.macList = macList;
	}

	public String getTableName() {
		return TABLENAME;
	}

	@Override
	public HashMap<String, Object> getInsertData() {
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		ContentValues cv = new ContentValues();
		cv.put("id", id);
		cv.put("name", name);
		cv.put("macList", macList);
		dataMap.put("object", cv);
		return dataMap;
	}

	public HashMap<String, Object> getUpdateData() {
		return null;
	}

	public HashMap<String, Object> getDeleteData() {
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		// With a null name the map stays empty, so no delete condition or parameters are supplied.
		if (name != null) {
			dataMap.put("condition", "name=?");
			String[] params = { name };
			dataMap.put("parameters", params);
		}
		return dataMap;
	}

	public HashMap<String, Object> getQueryData(String method, Object[] obj) {
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		// Any method string other than QUERY_ONE or QUERY_ALL yields an empty map, and obj is
		// never read.
		if ("QUERY_ONE".equals(method)) {
			dataMap.put("condition", "SELECT * FROM scenes WHERE name=?");
			// The single bind argument is this instance's own name, so set the name before asking
			// for QUERY_ONE.
			String[] params = { name };
			dataMap.put("parameters", params);
		} else if ("QUERY_ALL".equals(method)) {
			dataMap.put("condition", "SELECT * FROM scenes");
			dataMap.put("parameters", null);
		}
		return dataMap;
	}

	@Override
	public ArrayList<?> getQueryResult(Cursor cur) {
		ArrayList<SLSceneInfo> scenesList = new ArrayList<SLSceneInfo>();
		// Columns are read by position (0 id, 1 name, 2 macList), which matches SELECT * only
		// while the table keeps that column order.
		cur.moveToFirst();
		while (!cur.isAfterLast()) {
			SLSceneInfo scene = new SLSceneInfo();
			scene.setId(cur.getInt(0));
			scene.setName(cur.getString(1));
			scene.setMacList(cur.getString(2));
			scenesList.add(scene);
			cur.moveToNext();
		}
		// The cursor is closed here, so callers must not use it after this method returns.
		cur.close();
		return scenesList;
	}

}
