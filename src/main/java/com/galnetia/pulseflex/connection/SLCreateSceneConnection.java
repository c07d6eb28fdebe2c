/*
 * Sends a create-scene request that carries only the scene name. The reply body is not read, so
 * success or failure shows only in the base class result code.
 */
package com.galnetia.pulseflex.connection;

import org.json.JSONException;

public class SLCreateSceneConnection extends SLBaseConnection {

    private String mSceneName;

    public void setSceneName(String sceneName) {
        this.mSceneName = sceneName;
    }

    @Override
    protected String subChildJson() {
        try {
            mSubJson.put("name", mSceneName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mSubJson.toString();
    }

    @Override
    public String getURL() {
        return mURL.createScene_url;
    }

    @Override
    protected void pareChildJson() throws Exception {

    }
}
