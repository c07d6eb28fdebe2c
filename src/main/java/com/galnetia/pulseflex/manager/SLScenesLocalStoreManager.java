/*
 * Persists the scene list in the local database through DatabaseOperator. Each method opens its
 * own operator on a new SLDBOpenHelper built from the app context and releases it before
 * returning. Reading runs the "QUERY_ALL" query and casts the result to an ArrayList. Updating
 * replaces the whole stored set: it deletes with an empty SLSceneInfo, then inserts each given
 * scene.
 */
package com.galnetia.pulseflex.manager;

import com.galnetia.pulseflex.SLPulseFlexApp;
import com.galnetia.pulseflex.database.DatabaseOperator;
import com.galnetia.pulseflex.database.SLDBOpenHelper;
import com.galnetia.pulseflex.info.SLSceneInfo;

import java.util.ArrayList;

public class SLScenesLocalStoreManager {

    private static SLScenesLocalStoreManager mInstance;

    private SLScenesLocalStoreManager() {
    }


    public static synchronized SLScenesLocalStoreManager getInstance() {
        if (mInstance == null) {
            mInstance = new SLScenesLocalStoreManager();
        }
        return mInstance;
    }

    public ArrayList<SLSceneInfo> getScenesList() {

        ArrayList<SLSceneInfo> existscenesList;
        SLSceneInfo sceneQuery = new SLSceneInfo();
        DatabaseOperator operator = new DatabaseOperator(new SLDBOpenHelper(SLPulseFlexApp.getContext()));
        existscenesList = (ArrayList<SLSceneInfo>) sceneQuery.getQueryResult(operator.query(sceneQuery,
                "QUERY_ALL", null));
        operator.releaseDBResource();
        return existscenesList;


    }

    public void updateStoredScenes(ArrayList<SLSceneInfo> sceneList) {

        SLSceneInfo sceneDelete = new SLSceneInfo();
        DatabaseOperator operator = new DatabaseOperator(new SLDBOpenHelper(SLPulseFlexApp.getContext()));
        // Everything stored is cleared before the inserts, so an empty list leaves no scenes and a
        // duplicate entry is inserted twice.
        operator.delete(sceneDelete);
        for (SLSceneInfo scene : sceneList) {
            operator.insert(scene);
        }
        operator.releaseDBResource();


    }

}
