package com.galnetia.pulseflex.models;

/**
 * One entry of the phone player's play list; its music info carries the address to play.
 */
public class ItemMusic {

    private SleepWakeUpMusic musicInfo;

    public SleepWakeUpMusic getMusicInfo() {
        return musicInfo;
    }
}
