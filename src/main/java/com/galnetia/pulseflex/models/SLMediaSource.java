/*
 * Models one media service entry for a device and maps it to rows of the "mediaservices" table
 * through the BaseModel hooks. Those hooks return maps keyed "object" for ContentValues,
 * "condition" for the SQL text or WHERE clause, and "parameters" for its bound values. A row is
 * addressed by device_mac plus media_service, and media_service holds id. getQueryResult turns a
 * cursor back into objects. editable is never written to or read from the table.
 */
package com.galnetia.pulseflex.models;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class SLMediaSource extends BaseModel implements Serializable {

    private static final String TABLENAME = "mediaservices";
    
    /**
     * 是否能编辑
     */
    private boolean editable = false;
    
    /**
     * 是否支持（有设备支持）
     */
    private boolean isSupport = false;
    
    /**
     * 是否是展示状态。
     */
    private boolean isShow = false;
    
    /**
     * 名字
     */
    private String name;
    
    /**
     * 对应表中的项
     * Media服务ID
     */
    private int id;
    
    /**
     * 对应表中的项
     * device_mac
     * 设备的MAC地址
     */
    private String deviceMac;
    
    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }


    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean isShow) {
        this.isShow = isShow;
    }

    public boolean isSupport() {
        return isSupport;
    }

    public void setSupport(boolean isSupport) {
        this.isSupport = isSupport;
    }

    /**
     * Equality and hashCode use only id, so entries for different device MACs with the same
     * service id are equal, even though the table also tells them apart by MAC.
     */
    @Override
    public boolean equals(Object o){
    	return (o != null && o instanceof SLMediaSource && ((SLMediaSource)o).getId()==id);
    }
    
    public int hashCode(){
    	return id;
    }

    @Override
    public String toString() {
        return "SLMediaSource{" +
                "editable=" + editable +
                ", isShow=" + isShow +
                ", isSupport=" + isSupport +
                ", name='" + name + '\'' +
                ", id=" + id +
                ", deviceMac='" + deviceMac + '\'' +
                '}';
    }

    /**
     * Booleans are stored as 1 or 0, and the value map goes under "object".
     */
    @Override
    public HashMap<String, Object> getInsertData() {
        HashMap<String, Object> params = new HashMap<String, Object>();

        ContentValues cv = new ContentValues();
        cv.put("device_mac", deviceMac);
        cv.put("media_service", id);
        cv.put("name", name);
        cv.put("isSupport", isSupport ? 1 : 0);
        cv.put("isShow", isShow == true ? 1 : 0);
        params.put("object", cv);
        return params;
    }

    @Override
    public HashMap<String, Object> getUpdateData() {
        // Updates only the name and flags; deviceMac and id select the row through the two
        // placeholders, in that order.
        HashMap<String, Object> params = new HashMap<String, Object>();

        ContentValues cv = new ContentValues();
        cv.put("name", name);
        cv.put("isSupport", isSupport ? 1 : 0);
        cv.put("isShow", isShow ? 1 : 0);
        params.put("object", cv);
        params.put("condition", "device_mac=? and media_service=?");
        String parameters[] = {deviceMac, String.valueOf(id)};
        params.put("parameters", parameters);
        return params;
    }

    @Override
    public HashMap<String, Object> getDeleteData() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("condition", "device_mac=? and media_service=?");
        String parameters[] = { deviceMac, String.valueOf(id) };
        params.put("parameters", parameters);
        return params;
    }

    @Override
    public HashMap<String, Object> getQueryData(String command, Object[] msg) {
        // QUERY_ONE selects by this object's MAC and id, and QUERY_ALL has no parameters; any
        // other command yields an empty map.
        HashMap<String, Object> params = new HashMap<String, Object>();
        if("QUERY_ONE".equals(command)){
            params.put("condition", "SELECT * FROM mediaservices WHERE device_mac=? and media_service=?");
            String parameters[] = { deviceMac, String.valueOf(id) };
            params.put("parameters", parameters);
        }else if("QUERY_ALL".equals(command)){
            params.put("condition", "SELECT * FROM mediaservices");
            params.put("parameters", null);
        }
        return params;
    }

    @Override
    public ArrayList<?> getQueryResult(Cursor cursor) {
        ArrayList<SLMediaSource> mediaSources = new ArrayList<SLMediaSource>();
        // Reads columns by position 0 to 4 as device_mac, media_service, name, isSupport and
        // isShow, so the query must return them in that order, as SELECT * does when the table is
        // declared that way. Only 1 counts as true. An empty cursor gives an empty list, and the
        // cursor is closed here, so the caller must not use it afterwards.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            SLMediaSource item = new SLMediaSource();
            item.setDeviceMac(cursor.getString(0));
            item.setId(cursor.getInt(1));
            item.setName(cursor.getString(2));
            item.setSupport(cursor.getInt(3) == 1 ? true : false);
            item.setShow(cursor.getInt(4) == 1 ? true : false);
            mediaSources.add(item);
            cursor.moveToNext();
        }
        cursor.close();
        return mediaSources;
    }

    @Override
    public String getTableName() {
        return TABLENAME;
    }
}
