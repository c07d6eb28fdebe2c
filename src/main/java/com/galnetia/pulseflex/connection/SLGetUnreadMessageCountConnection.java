/*
 * Asks for a user's unread message count by sending user together with the shared uuid and product
 * code, and reads count from the reply.
 */
package com.galnetia.pulseflex.connection;

import com.galnetia.pulseflex.global.SLUcenterParams;

import org.json.JSONException;

/**
 * 获取未读消息数量
 */
public class SLGetUnreadMessageCountConnection extends SLBaseConnection {


    // 入参
    private String subEmail;

    // 出参
    private int backConut;

    /**
     * Returns 0 before any parse and -1 when the reply's count is missing or null.
     */
    public int getBackConut() {
        return backConut;
    }

    public void setSubEmail(String subEmail) {
        this.subEmail = subEmail;
    }

    @Override
    protected String subChildJson() {
        try {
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
        return mURL.unread_num_url;
    }

    @Override
    protected void pareChildJson() throws Exception {
        backConut = mPareJson.isNull("count") ? -1 : mPareJson.getInt("count");
    }

}
