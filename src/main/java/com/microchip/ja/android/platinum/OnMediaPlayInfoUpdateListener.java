/*
 * Receives renderer playback results and state changes, each keyed by device UUID:
 * SetAVTransportURI and stop results, track metadata, position in seconds with total duration, and
 * the transport state, play mode and status strings.
 */
package com.microchip.ja.android.platinum;

public interface OnMediaPlayInfoUpdateListener {
	void onSetAVTransportURI(String uuid, int res, int errorCode, String reason);

	void OnStopResult(String uuid, int res);
	
	void onMediaInfoUpdate(String deviceUUID,String title, String artist, String albumName, String albumArtUrl);
	
	void onPostionUpdate(String deviceUUID, int lastPositionInSeconds, int totalDuration);
	
	void onPlayStateUpdate(String deviceUUID,String playState);

	void onPlayModeUpdate(String deviceUUID,String playMode);
	
	void onPlayStatusUpdate(String deviceUUID,String playStatus);
}
