/*
 * Reads and writes rows of the configuration table, keyed by device MAC address, through an
 * SLDBOpenHelper built from the application context. Each method opens the database itself and
 * closes it before returning, so no connection is kept between calls. The methods are synchronized
 * on the DAO instance, which only serializes calls made through the same instance, since each
 * instance creates its own helper.
 */
package com.galnetia.pulseflex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galnetia.pulseflex.SLPulseFlexApp;
import com.galnetia.pulseflex.utils.SLLog;

import java.util.ArrayList;

public class SLDBDao {
	private static final String TAG = SLDBDao.class.getSimpleName();

	private SLDBOpenHelper helper;

	public SLDBDao() {
		if (helper == null) {
			SLPulseFlexApp.getInstance();
			Context context = SLPulseFlexApp.getContext();
			this.helper = new SLDBOpenHelper(context);
		}
	}

	/**
	 * Inserts a row whose isSave column is always -1. The columns are named explicitly, so their
	 * order here need not follow the table's column order.
	 */
	public synchronized void add(String user, String device_mac, String time) {
		SQLiteDatabase database = this.helper.getWritableDatabase();
		if (database.isOpen()) {
			database.execSQL(
					"insert into configuration (user,device_mac,time,isSave) values(?,?,?,?)",
					new Object[] { user, device_mac, time, -1 });
			database.close();
		}
	}

	public synchronized void add(DBInfoBean bean) {
		SQLiteDatabase database = this.helper.getWritableDatabase();
		if (database.isOpen()) {
			database.execSQL(
					"insert into configuration (user,device_mac,time,isSave) values(?,?,?,?)",
					new Object[] { bean.getUser(), bean.getDevice_mac(),
							bean.getTime(), bean.getSaveValue() });
			database.close();
		}
	}

	/**
	 * Returns the first row whose device_mac equals macAddress, or null when none matches. The
	 * table does not enforce unique MAC addresses, so any further matching rows are ignored.
	 */
	public synchronized DBInfoBean findById(String macAddress) {
		DBInfoBean info = null;
		SQLiteDatabase database = this.helper.getWritableDatabase();
		Cursor cursor = database.rawQuery(
				"select * from configuration where  device_mac =?",
				new String[] { macAddress });
		if ((cursor != null) && (cursor.moveToFirst())) {
			info = new DBInfoBean();
			// columns: id, user, time, device_mac, isSave
			String user = cursor.getString(1);
			String time = cursor.getString(2);
			String device_mac = cursor.getString(3);
			int save = cursor.getInt(4);
			info.setUser(user);
			info.setTime(time);
			info.setSaveValue(save);
			info.setDevice_mac(device_mac);

			SLLog.d(TAG, info.toString());
		}
		cursor.close();
		database.close();

		return info;
	}

	/**
	 * Sets isSave on every row with this MAC address. If none matches, nothing changes and no
	 * error is reported.
	 */
	public synchronized void updateById(String macAddress, int saveValue) {
		SQLiteDatabase database = this.helper.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("isSave", Integer.valueOf(saveValue));

		String whereClause = "device_mac=?";
		String[] whereArgs = { macAddress };

		database.update("configuration", values, whereClause, whereArgs);

		database.close();
	}

	/**
	 * Returns every configuration row in the order SQLite yields them, or an empty list when the
	 * table is empty or the database is not open. The column indexes assume the layout created in
	 * SLDBOpenHelper.
	 */
	public synchronized ArrayList<DBInfoBean> findAll() {
		ArrayList<DBInfoBean> infos = new ArrayList<DBInfoBean>();
		SQLiteDatabase database = this.helper.getReadableDatabase();
		if (database.isOpen()) {
			Cursor cursor = database.rawQuery("select * from configuration",
					null);
			while (cursor.moveToNext()) {
				String user = cursor.getString(1);
				String time = cursor.getString(2);
				String device_mac = cursor.getString(3);
				int save = cursor.getInt(4);
				DBInfoBean bean = new DBInfoBean();
				bean.setUser(user);
				bean.setTime(time);
				bean.setSaveValue(save);
				bean.setDevice_mac(device_mac);
				SLLog.d(TAG, "findAll : " + bean.toString());
				infos.add(bean);
			}
			cursor.close();
			database.close();
		}
		return infos;
	}

	public synchronized void deleteById(String macAddress) {
		SQLiteDatabase database = this.helper.getWritableDatabase();
		String whereClause = "device_mac=?";
		String[] whereArgs = { macAddress };
		database.delete("configuration", whereClause, whereArgs);

		database.close();
	}

	public synchronized void deleteAll() {
		SQLiteDatabase database = this.helper.getWritableDatabase();
		database.execSQL("delete from configuration");
		database.close();
	}
}
