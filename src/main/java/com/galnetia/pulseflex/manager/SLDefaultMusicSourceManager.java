/*
 * Singleton that stores a default music source code per device in SLSpUtils, under the key "DMS"
 * plus the device MAC address, falling back to 1002. initDeviceDefaultMusicSource reads that code,
 * sends the home-screen command, and acts on the code 200 ms later through UIUtils.postDelayed.
 */
package com.galnetia.pulseflex.manager;

import com.galnetia.common.utils.UIUtils;
import com.galnetia.pulseflex.models.SLSmartDevice;
import com.galnetia.pulseflex.utils.SLLog;
import com.galnetia.pulseflex.utils.SLSpUtils;

public class SLDefaultMusicSourceManager {
	private static final int DEFAULT_MUSIC_SOURCE = 1002;
	private static final String PREFIX = "DMS";
	private static SLDefaultMusicSourceManager mInstance=null;
	
	/**
	 * return a instance of SLDefaultMusicSourceManager
	 */
	public static synchronized SLDefaultMusicSourceManager getInstance() {
		if (mInstance==null) {
			mInstance = new SLDefaultMusicSourceManager();
		}
		return mInstance;
	}
	
	private SLDefaultMusicSourceManager(){
		
	}
	
	public  void initDeviceDefaultMusicSource(final SLSmartDevice device){
		// The code is read once, before posting, so a change made with setDeviceDefaultMusicSource
		// during the 200 ms delay does not affect this run.
		final int source = SLSpUtils.getInstance().getInt(PREFIX+device.getMacAddress(), DEFAULT_MUSIC_SOURCE);
		device.sendHomeScreenCommand();
		SLLog.w("zxx", "source id : "+source);
		UIUtils.postDelayed(new Runnable() {
			@Override
			public void run() {
			// Codes 1002 and 4 both run SetMediaServer with mode 1, passing "local" or an empty
			// string, but only while the UPnP media server is started. Code 37 browses source 37
			// on the device, and any other code does nothing.
			switch (source) {
			case 1002:
				if (SLUpnpManager.getInstance().isMediaServerStarted()) {
					new SetMediaServer(device, 1).execute("local");
				}
				break;
			case 37:
				// browse the source on the device
				device.setParseDataType(101);
				device.sendMediaBrowseCommand(37);
				device.clearBrowsedContent();
				break;
			case 4:
				if (SLUpnpManager.getInstance().isMediaServerStarted()) {
				new SetMediaServer(device, 1).execute("");
				}
				break;
			default:
				break;
			}	
			}	
		}, 200);

	}
	
	public  void setDeviceDefaultMusicSource(SLSmartDevice device,int source){
		SLSpUtils.getInstance().putInt(PREFIX+device.getMacAddress(), source);
	}
	
	public  int getDeviceDefaultMusicSource(SLSmartDevice device){
		return SLSpUtils.getInstance().getInt(PREFIX+device.getMacAddress(), DEFAULT_MUSIC_SOURCE);
	}
}
