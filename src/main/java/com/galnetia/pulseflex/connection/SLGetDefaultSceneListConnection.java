/*
 * Asks for the default scene list in the system language, sent lowercased under languageCode. The
 * parsed list is stored in the SLDefaultSceneListManager singleton rather than on this object, so
 * readers must take it from the manager.
 */
package com.galnetia.pulseflex.connection;

import com.galnetia.pulseflex.info.SLDefaultSceneListInfo;
import com.galnetia.pulseflex.manager.SLDefaultSceneListManager;
import com.galnetia.pulseflex.utils.JsonParser;
import com.galnetia.pulseflex.utils.SLTools;

import org.json.JSONException;

public class SLGetDefaultSceneListConnection extends SLBaseConnection {

    @Override
    protected String subChildJson() {
        try {
            mSubJson.put("languageCode", SLTools.getCurrentSystemLanguageCode().toLowerCase());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mSubJson.toString();
    }

    @Override
    public String getURL() {
        return mURL.getDefaultSceneList_url;
    }

    @Override
    protected void pareChildJson() throws Exception {
        SLDefaultSceneListInfo defaultSceneListInfo = (SLDefaultSceneListInfo) JsonParser.getInstance()
            .jsonToObject(mPareJson.toString(), SLDefaultSceneListInfo.class);
        // The manager's list is replaced only after the head check passed, because pareChildJson
        // runs only then.
        SLDefaultSceneListManager.getInstance().setDefaultSceneList(defaultSceneListInfo.getSceneList());
    }
}
