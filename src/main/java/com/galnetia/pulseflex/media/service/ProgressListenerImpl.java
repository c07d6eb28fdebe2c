/*
 * Shows playback progress on a SeekBar by setting its max to the duration and its progress to the
 * position; setSeekBar must be called before any tick.
 */
package com.galnetia.pulseflex.media.service;

import android.widget.SeekBar;

public class ProgressListenerImpl implements SLMediaService.ProgressListener {
    private static final String TAG = "ProgressListenerImpl";
    private SeekBar mSeekBar;

    public void setSeekBar(SeekBar seekBar) {
        this.mSeekBar = seekBar;
    }

    @Override
    public void onProgress(int curPosition, int duration) {
        mSeekBar.setMax(duration);
        mSeekBar.setProgress(curPosition);
    }
}
