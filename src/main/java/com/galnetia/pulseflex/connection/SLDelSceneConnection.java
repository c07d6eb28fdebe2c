/*
 * Deletes a scene by id: setId stores the id, and subChildJson puts it under the id key. The reply
 * is judged only by the base class result code.
 */
package com.galnetia.pulseflex.connection;

import org.json.JSONException;

public class SLDelSceneConnection extends SLBaseConnection {

    private String id;

    @Override
    protected String subChildJson() {
        try {
            // With Android's JSONObject, putting a null id removes the key instead of writing a
            // null value.
            mSubJson.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mSubJson.toString();
    }

    @Override
    public String getURL() {
        return mURL.delScene_url;
    }

    @Override
    protected void pareChildJson() throws Exception {

    }

    public void setId(String id) {
        this.id = id;
    }

}
