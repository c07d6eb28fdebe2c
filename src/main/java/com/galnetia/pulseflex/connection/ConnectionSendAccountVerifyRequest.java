/*
 * Requests a verification code for an email address or phone number. Setting the receiver also
 * picks verifyType, and both go to mURL.request_code_url.
 */
package com.galnetia.pulseflex.connection;

import com.galnetia.pulseflex.utils.SLCommonUtility;

import org.json.JSONException;

public class ConnectionSendAccountVerifyRequest extends SLBaseConnection {
    private String subReceiveObject;
    // 1:email;2:phone
    private int subVerifyType = 1;

    @Override
    protected String subChildJson() {
        try {
            mSubJson.put("receiveObject", subReceiveObject);
            mSubJson.put("verifyType", subVerifyType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mSubJson.toString();
    }

    @Override
    public String getURL() {
        return mURL.request_code_url;
    }

    @Override
    protected void pareChildJson() throws Exception {

    }

    public void setSubReceiveObject(String subReceiveObject) {
        this.subReceiveObject = subReceiveObject;
        // The email check runs first. A string that passes neither check keeps the previous type,
        // so it stays 1 unless an earlier call set 2.
        if (SLCommonUtility.isValidEmail(subReceiveObject)) {
            subVerifyType = 1;
        } else if (SLCommonUtility.isValidPhoneNumber(subReceiveObject)) {
            subVerifyType = 2;
        }
    }

}
