/*
 * Checks a received code. The receiver string, the code and a verifyType derived from the receiver
 * are posted to mURL.check_code_url, and nothing is read back.
 */
package com.galnetia.pulseflex.connection;

import com.galnetia.pulseflex.utils.SLCommonUtility;

import org.json.JSONException;

public class ConnectionVerifyRandomActivationCode extends SLBaseConnection {
    private String subReceiveObject;
    private String subRandomActivationCode;
    
    /**
     * 1 for an email receiver and 2 for a phone number, the same values the verification-request
     * class uses.
     */
    private int verifyType = 1;

    @Override
    protected String subChildJson() {
        try {
            mSubJson.put("receiveObject", subReceiveObject);
            mSubJson.put("randomActivationCode", subRandomActivationCode);
            mSubJson.put("verifyType", verifyType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mSubJson.toString();
    }

    @Override
    public String getURL() {
        return mURL.check_code_url;
    }

    @Override
    protected void pareChildJson() throws Exception {

    }

    public void setSubReceiveObject(String subReceiveObject) {
        this.subReceiveObject = subReceiveObject;
        // A receiver that passes neither check leaves verifyType unchanged, so a new object sends
        // 1.
        if (SLCommonUtility.isValidEmail(subReceiveObject)) {
            verifyType = 1;
        } else if (SLCommonUtility.isValidPhoneNumber(subReceiveObject)) {
            verifyType = 2;
        }
    }

    public void setSubRandomActivationCode(String subRandomActivationCode) {
        this.subRandomActivationCode = subRandomActivationCode;
    }

}
