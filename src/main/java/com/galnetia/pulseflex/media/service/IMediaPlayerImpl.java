package com.galnetia.pulseflex.media.service;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * IMediaPlayer over one android.media.MediaPlayer. The service hands out this same object for
 * its whole life, so it stays usable after release and takes a new source in any state.
 */
public class IMediaPlayerImpl implements IMediaPlayer {

    private MediaPlayer mPlayer = new MediaPlayer();
    private MediaPlayer.OnCompletionListener mCompleteListener;

    /**
     * Frees the player and takes a fresh one with the same completion listener: SLMediaService
     * releases it before loading the next track.
     */
    @Override
    public void release() {
        mPlayer.release();
        mPlayer = new MediaPlayer();
        mPlayer.setOnCompletionListener(mCompleteListener);
    }

    /**
     * Resets the player first, so a new track can follow a playing, stopped or finished one.
     */
    @Override
    public void setDataSource(String url) throws IOException {
        mPlayer.reset();
        mPlayer.setDataSource(url);
    }

    @Override
    public void start() {
        mPlayer.start();
    }

    @Override
    public void stop() {
        mPlayer.stop();
    }

    @Override
    public void setCompleteListener(MediaPlayer.OnCompletionListener completeListener) {
        mCompleteListener = completeListener;
        mPlayer.setOnCompletionListener(completeListener);
    }

    @Override
    public void prepare() throws IOException {
        mPlayer.prepare();
    }

    @Override
    public void reset() {
        mPlayer.reset();
    }

    @Override
    public int getDuration() {
        return mPlayer.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }

    @Override
    public void seekTo(int i) {
        mPlayer.seekTo(i);
    }

    @Override
    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    @Override
    public void pause() throws IOException {
        mPlayer.pause();
    }

    @Override
    public void setLooping(boolean isLooping) {
        mPlayer.setLooping(isLooping);
    }

    @Override
    public boolean isLooping() {
        return mPlayer.isLooping();
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        mPlayer.setVolume(leftVolume, rightVolume);
    }
}
