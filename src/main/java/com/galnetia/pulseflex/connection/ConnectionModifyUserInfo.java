/*
 * Sends changed profile fields to mURL.change_userinfo_url. Four caller-set strings are written
 * under nick_name, phone, other_contact and profile_name, and the reply is not parsed.
 */
package com.galnetia.pulseflex.connection;

import org.json.JSONException;

public class ConnectionModifyUserInfo extends SLBaseConnection {
    private String subTokenName;
    private String subPhone;
    private String subOtherContact;
    private String subProfileName;

    @Override
    protected String subChildJson() {
        try {
            // subTokenName goes out under the key nick_name. A field left null is dropped from the
            // body, because org.json put removes a key whose value is null, so only the fields
            // that were set are sent.
            mSubJson.put("nick_name", subTokenName);
            mSubJson.put("phone", subPhone);
            mSubJson.put("other_contact", subOtherContact);
            mSubJson.put("profile_name", subProfileName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mSubJson.toString();
    }

    @Override
    public String getURL() {
        return mURL.change_userinfo_url;
    }

    @Override
    protected void pareChildJson() throws Exception {

    }

    public void setSubTokenName(String subTokenName) {
        this.subTokenName = subTokenName;
    }

    public void setSubPhone(String subPhone) {
        this.subPhone = subPhone;
    }

    public void setSubOtherContact(String subOtherContact) {
        this.subOtherContact = subOtherContact;
    }

    public void setSubProfileName(String subProfileName) {
        this.subProfileName = subProfileName;
    }

}
