/*
 * Fetches the scene list with an empty request body. It caches the raw reply in shared preferences
 * and maps it to SLSceneInfo objects, which getSceneList returns.
 */
package com.galnetia.pulseflex.connection;

import com.galnetia.pulseflex.info.SLSceneInfo;
import com.galnetia.pulseflex.info.SLSceneListInfo;
import com.galnetia.pulseflex.utils.JsonParser;
import com.galnetia.pulseflex.utils.SLSpUtils;

import java.util.ArrayList;

public class SLGetSceneListConnection extends SLBaseConnection {
    private ArrayList<SLSceneInfo> sceneList;


    public SLGetSceneListConnection() {

    }

    @Override
    protected String subChildJson() {
        return "";
    }

    @Override
    public String getURL() {

        return mURL.getSceneList_url;

    }

    @Override
    protected void pareChildJson() throws Exception {
        // The SCENE_INFO cache is written before mapping, so the cached text is kept even if the
        // mapping throws.
        SLSpUtils.getInstance().putString("SCENE_INFO", mPareJson.toString());
        SLSceneListInfo mSceneListInfo = (SLSceneListInfo) JsonParser.getInstance().jsonToObject(mPareJson.toString(), SLSceneListInfo.class);
        sceneList = mSceneListInfo.getSceneList();
    }

    /**
     * Returns null until a reply passes the head check and is mapped.
     */
    public ArrayList<SLSceneInfo> getSceneList() {
        return sceneList;
    }
}
