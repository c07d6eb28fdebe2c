/*
 * Playback operations in the shape of android MediaPlayer, which MediaService hands to
 * SLMediaService; pause alone declares IOException.
 */
package com.galnetia.pulseflex.media.service;

import android.media.MediaPlayer;

import java.io.IOException;

public interface IMediaPlayer {

    void release();

    void setDataSource(String url) throws IOException;

    void start();

    void stop();

    void setCompleteListener(MediaPlayer.OnCompletionListener completeListener);

    void prepare() throws IOException;

    void reset();

    int getDuration();

    int getCurrentPosition();

    void seekTo(int i);

    boolean isPlaying();

    void pause() throws IOException;

    void setLooping(boolean isLooping);

    boolean isLooping();

    void setVolume(float leftVolume, float rightVolume);
}
