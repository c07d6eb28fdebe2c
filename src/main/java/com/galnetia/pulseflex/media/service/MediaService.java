/*
 * Bound service that creates one IMediaPlayerImpl in onCreate and exposes it through MyBinder;
 * every bind gets a new binder but the same player.
 */
package com.galnetia.pulseflex.media.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class MediaService extends Service {

    private IMediaPlayer mediaPlayer;

    @Override
    public void onCreate() {
        super.onCreate();
        mediaPlayer=new IMediaPlayerImpl();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new MyBinder();
    }

    public class MyBinder extends Binder {
        public IMediaPlayer getPlayer(){
            return mediaPlayer;
        }
    }

}
