/*
 * Keeps an in-memory list of media servers, deduplicated by UUID, and forwards each real addition
 * or removal to SLMediaController. getMediaServer looks servers up in the same list. Only
 * getInstance is synchronized; the list methods are not.
 */
package com.galnetia.pulseflex.controller;

import android.text.TextUtils;

import com.microchip.ja.android.platinum.MediaDevice;
import com.galnetia.pulseflex.models.SLMediaServer;
import com.galnetia.pulseflex.ui.SLMediaController;
import com.galnetia.pulseflex.utils.SLLog;

import java.util.ArrayList;

public class SLMediaServerController {

    public static final String TAG = SLMediaServerController.class.getSimpleName();

    private static SLMediaServerController INSTANCE;

    private ArrayList<SLMediaServer> mMediaServersList = new ArrayList<>();

    public static synchronized SLMediaServerController getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SLMediaServerController();
        }

        return INSTANCE;
    }

    /**
     * Compares UUIDs case-sensitively with TextUtils.equals, so a server announced again with the
     * same UUID is neither stored nor reported twice.
     */
    public void addMediaServer(SLMediaServer server) {
        SLLog.i("hxx-dms", "in addMediaServer: " + server.getName());

        boolean isContains = false;

        for (SLMediaServer dms : mMediaServersList) {
            if (TextUtils.equals(dms.getUuid(), server.getUuid())) {
                isContains = true;
                break;
            }
        }

        if (!isContains) {
            mMediaServersList.add(server);

            SLLog.d("hxx-dms", "mMediaServersList.size()=   : " + mMediaServersList.size());

            SLMediaController.getInstance().onMediaServerAdded(server);
        }
    }

    public void removeMediaServer(SLMediaServer server) {
        SLLog.d("hxx-dms", "in removeMediaServer: " + server.getName());

        boolean isContains = false;

        for (SLMediaServer dms : mMediaServersList) {
            if (TextUtils.equals(dms.getUuid(), server.getUuid())) {
                isContains = true;
                break;
            }
        }

        if (isContains) {
            mMediaServersList.remove(server);

            SLLog.d("hxx-dms", "mMediaServersList.size()=   : " + mMediaServersList.size());

            SLMediaController.getInstance().onMediaServerRemoved(server);
        }
    }

    /**
     * Unlike add and remove, this lookup ignores case. It returns the first match, or null when no
     * server matches.
     */
    public MediaDevice getMediaServer(String serverId) {
        MediaDevice resultDms = null;

        for (MediaDevice dms : mMediaServersList) {
            if (dms.getUuid().equalsIgnoreCase(serverId)) {
                resultDms = dms;
                break;
            }
        }

        return resultDms;
    }

    /**
     * Returns the live list rather than a copy, so callers see later changes and their own edits
     * change it.
     */
    public ArrayList<SLMediaServer> getDmsList() {
        return mMediaServersList;
    }
}
