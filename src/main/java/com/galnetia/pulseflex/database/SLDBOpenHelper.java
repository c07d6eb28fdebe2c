/*
 * Creates and versions the app's SQLite file PulseFlex.db, which holds the scenes, configuration
 * and mediaservices tables. SQLiteOpenHelper calls onCreate the first time the file is opened and
 * onUpgrade when DATABASERVERSION rises above the stored version.
 */
package com.galnetia.pulseflex.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galnetia.pulseflex.utils.SLLog;

public class SLDBOpenHelper extends SQLiteOpenHelper {
	public static final String TABLE_NAME_SCENES = "scenes";
	public static final String CONFIGURATIONTABLENAME = "configuration";
	public static final String MEDIASERVICESTABLENAME = "mediaservices";
	private static final String TAG = "SLDBOpenHelper";
	private static final String DATABASENAME = "PulseFlex.db";
	private static final int DATABASERVERSION = 1;

	public SLDBOpenHelper(Context context) {
		super(context, "PulseFlex.db", null, DATABASERVERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Init scenes info table
		String createScenesSql = "CREATE TABLE scenes (id integer primary key, name varchar(20), macList varchar(50))";
		db.execSQL(createScenesSql);
		// Init configuration table
		String createConfigurationSql = "CREATE TABLE configuration (id integer primary key autoincrement, user varchar(20), time varchar(50), device_mac varchar(50), isSave integer)";
		// No column besides id is unique, so several rows may share a device_mac.
		db.execSQL(createConfigurationSql);
		// Init devices media services table
		String createMediaServicesTabSql = "CREATE TABLE mediaservices (device_mac varchar(50), media_service integer, name varchar(50), isSupport integer, isShow integer, PRIMARY KEY(device_mac,media_service));";
		// The composite primary key allows one row per device and media service, so inserting the
		// same pair twice fails.
		db.execSQL(createMediaServicesTabSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		SLLog.i(TAG,
				"onUpgrade(), drop existing tables and create the new tables.");
		String deleteScenesTabSql = "DROP TABLE IF EXISTS scenes";
		db.execSQL(deleteScenesTabSql);
		String deleteConfigurationTabSql = "DROP TABLE IF EXISTS configuration";
		db.execSQL(deleteConfigurationTabSql);
		String deleteMedaiServciesTabSql = "DROP TABLE IF EXISTS mediaservices";
		db.execSQL(deleteMedaiServciesTabSql);
		// Upgrading discards all stored rows, whatever the old and new versions are: every table
		// is dropped and then rebuilt empty by onCreate.
		onCreate(db);
	}
}
