/*
 * Mirrors UPnP media-server discovery into SLMediaServerController: each added or removed
 * MediaDevice is wrapped in a new SLMediaServer and passed on. The removal also uses a freshly
 * built wrapper, so the controller must match servers by content, not by identity. The singleton
 * is created lazily without synchronization.
 */
package com.galnetia.pulseflex.manager;

import com.microchip.ja.android.platinum.MediaDevice;
import com.galnetia.pulseflex.controller.SLMediaServerController;
import com.galnetia.pulseflex.models.SLMediaServer;

public class SLMediaServerManager implements SLUpnpManager.IntrMediaServerListener {

    public static final String TAG = SLMediaServerManager.class.getSimpleName();

    private static SLMediaServerManager INSTANCE;

    public static SLMediaServerManager getInstance() {

        if (INSTANCE == null) {
            INSTANCE = new SLMediaServerManager();
        }

        return INSTANCE;
    }

    @Override
    public void onMediaServerAdded(MediaDevice mediaDevice) {
        SLMediaServer mediaServer = new SLMediaServer(mediaDevice);
        SLMediaServerController.getInstance().addMediaServer(mediaServer);
    }

    @Override
    public void onMediaServerRemoved(MediaDevice mediaDevice) {
        SLMediaServer mediaServer = new SLMediaServer(mediaDevice);
        SLMediaServerController.getInstance().removeMediaServer(mediaServer);
    }


}
