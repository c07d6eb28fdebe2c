/*
 * Uploads to mURL.upload_vocie_url through the ConnectionUploadFile setters: the caller passes
 * values and files as two maps. The messageInfo object in the reply becomes a MsgEntity, which
 * getMessageInfo returns.
 */
package com.galnetia.pulseflex.connection;

import com.google.gson.Gson;
import com.galnetia.pulseflex.info.MsgEntity;

import java.io.File;
import java.util.Map;

public class ConnectionUploadMessageInfo extends SLBaseConnection implements
        ConnectionUploadFile {

    //有对象传递的参数
    private Map<String, Object> mObjectMap;
    //上传的文件键值
    private Map<String, File> mFileMap;

    //上传的回复数据模型
    private  MsgEntity messageInfo;

    @Override
    protected String subChildJson() {
        // Returns null instead of a JSON body, the same as the music upload.
        return null;
    }

    @Override
    public String getURL() {

        return mURL.upload_vocie_url;
    }

    @Override
    protected void pareChildJson() throws Exception {
        // getJSONObject throws when messageInfo is absent, so the field stays null and the
        // exception leaves this method.
        String arr = mPareJson.getJSONObject("messageInfo").toString();
        Gson gson = new Gson();
        messageInfo = gson.fromJson(arr, MsgEntity.class);
    }

    @Override
    public void setObjectMap(Map<String, Object> mObjectMap) {
        this.mObjectMap = mObjectMap;
    }

    @Override
    public void setFileMap(Map<String, File> mFileMap) {
        this.mFileMap = mFileMap;
    }

    @Override
    public Map<String, Object> getObjectMap() {
        return mObjectMap;
    }

    @Override
    public Map<String, File> getFileMap() {
        return mFileMap;
    }


    public MsgEntity getMessageInfo(){
        return messageInfo;
    }
}
