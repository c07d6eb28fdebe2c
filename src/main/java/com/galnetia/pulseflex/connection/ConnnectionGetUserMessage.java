/*
 * Requests a user's message list from the user-message endpoint and turns the reply into
 * UserMsgInfo objects. The setters fill the query fields, and subChildJson writes them into the
 * base request object together with the shared uuid and product code. After the base class accepts
 * the reply head, pareChildJson reads the count and the list. getBackConut and getBackData hold
 * results only after the reply is parsed.
 */
package com.galnetia.pulseflex.connection;

import com.galnetia.pulseflex.global.SLUcenterParams;
import com.galnetia.pulseflex.info.UserMsgInfo;
import com.galnetia.pulseflex.utils.SLLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看消息列表
 */
public class ConnnectionGetUserMessage extends SLBaseConnection {

    private static final String TAG = ConnnectionGetUserMessage.class.getSimpleName();
    /**
     * Holds only the entry most recently built in the parse loop; mList keeps all of them.
     */
    private UserMsgInfo info;
    // 入参
    private String subEmail;
    private long subTime;
    private int subType;
    // 返回
    private int backConut;
    /**
     * One list is reused across parses and backData points at it. A list got earlier from
     * getBackData is therefore cleared and refilled by the next parse.
     */
    private List<UserMsgInfo> mList = new ArrayList<>();
    /**
     * Stays null when the reply has no message_list, so callers must allow for null.
     */
    private List<UserMsgInfo> backData;

    public void setSubEmail(String subEmail) {
        this.subEmail = subEmail;
    }

    public void setSubTime(long subTime) {
        this.subTime = subTime;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public int getBackConut() {
        return backConut;
    }

    public List<UserMsgInfo> getBackData() {
        return backData;
    }

    @Override
    protected String subChildJson() {
        try {
            // A time of 0 leaves msg_time out of the request.
            if (subTime != 0) {
                mSubJson.put("msg_time", subTime);
            }
            mSubJson.put("query_type", subType);
            mSubJson.put("user", subEmail);
            mSubJson.put("uuid", SLUcenterParams.uuid);
            mSubJson.put("product_code", SLUcenterParams.product_code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mSubJson.toString();
    }

    @Override
    public String getURL() {
        return mURL.get_usermsg_url;
    }

    @Override
    protected void pareChildJson() throws Exception {
        // A missing or null count becomes -1, so -1 means the server gave no count.
        backConut = mPareJson.isNull("count") ? -1 : mPareJson.getInt("count");
        if (mPareJson.isNull("message_list")) {
            SLLog.i(TAG, "message_list----> null ");
        } else {
            String strList = mPareJson.getString("message_list");
            // The list value is taken as text and parsed again into a JSONArray.
            JSONArray arrayJson = new JSONArray(strList);
            mList.clear();
            for (int i = 0; i < arrayJson.length(); i++) {
                // Each entry must be a JSON object. Anything else throws a ClassCastException,
                // which the base class catches and turns into COMMON_UNKNOWN_ERROR.
                JSONObject indexJson = (JSONObject) arrayJson.get(i);
                info = new UserMsgInfo();
                // Missing or null fields fall back to an empty string for text and -1 for numbers.
                // For example, an entry without read_time gets a read time of -1.
                info.setContent(indexJson.isNull("content") ? "" : indexJson.getString("content"));
                info.setIconUrl(indexJson.isNull("icon_url") ? "" : indexJson.getString("icon_url"));
                info.setId(indexJson.isNull("id") ? -1 : indexJson.getLong("id"));
                info.setPlatformTtype(indexJson.isNull("platform_type") ? -1 : indexJson.getInt("platform_type"));
                info.setReadTime(indexJson.isNull("read_time") ? -1 : indexJson.getLong("read_time"));
                info.setSendTime(indexJson.isNull("send_time") ? -1 : indexJson.getLong("send_time"));
                info.setStatus(indexJson.isNull("status") ? -1 : indexJson.getInt("status"));
                info.setTitle(indexJson.isNull("title") ? "" : indexJson.getString("title"));
                info.setType(indexJson.isNull("type") ? -1 : indexJson.getInt("type"));
                info.setUrl(indexJson.isNull("url") ? "" : indexJson.getString("url"));

                mList.add(info);
            }
            backData = mList;
        }

    }

}
