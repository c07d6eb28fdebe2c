/*
 * Process-wide cache of cloud devices fetched from the server. Creating the singleton starts an
 * SLCloudServiceTask against the device-list URL, with this object as its listener.
 * requestSuccessfully parses the JSON into SLGetCloudDeviceResponseInfo, replaces the cache with
 * plain devices plus SLCloudZone wrappers for group entries, and notifies every registered
 * listener. requestFailed notifies listeners too but keeps the previous list, so listeners should
 * reread getCloudDevices rather than assume the data is new.
 */
package com.galnetia.pulseflex.manager;

import com.galnetia.pulseflex.global.SLWebUrl;
import com.galnetia.pulseflex.info.SLGetCloudDeviceResponseInfo;
import com.galnetia.pulseflex.models.SLCloudDevice;
import com.galnetia.pulseflex.models.SLCloudZone;
import com.galnetia.pulseflex.task.SLCloudServiceTask;
import com.galnetia.pulseflex.utils.JsonParser;
import com.galnetia.pulseflex.utils.SLLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class SLCloudDeviceController implements SLCloudServiceTask.RequestListener {
	private static final String TAG = SLCloudDeviceController.class.getSimpleName();

	private static SLCloudDeviceController mInstance;

	/**
	 * Replaced with a new list on each successful refresh, so a reference taken earlier from
	 * getCloudDevices keeps pointing at the old list.
	 */
	private ArrayList<SLCloudDevice> mCloudDevices;

	/**
	 * Kept free of duplicates, because adding checks each entry with equals first.
	 */
	private ArrayList<OnCloudDevicesUpdateListener> mOnCloudDevicesUpdateListener;

	private SLCloudDeviceController() {
		mCloudDevices = new ArrayList<SLCloudDevice>();
		mOnCloudDevicesUpdateListener = new ArrayList<OnCloudDevicesUpdateListener>();
		// A refresh is requested during construction, so the first getInstance call already starts
		// a network fetch.
		refreshDevicesInfo();
	}

	/**
	 * Linear search with equals keeps each listener at most once; the method always returns 0.
	 */
	public int addOnCloudDevicesUpdateListener(OnCloudDevicesUpdateListener listener) {
		boolean isFound = false;
		for (OnCloudDevicesUpdateListener existLister : mOnCloudDevicesUpdateListener) {
			if (listener.equals(existLister)) {
				isFound = true;
				break;
			}
		}

		if (!isFound) {
			mOnCloudDevicesUpdateListener.add(listener);
		}

		return 0;
	}

	/**
	 * Removes the first listener that is equal to the argument and always returns 0.
	 */
	public int removeOnCloudDevicesUpdateListener(OnCloudDevicesUpdateListener listener) {
		for (OnCloudDevicesUpdateListener existLister : mOnCloudDevicesUpdateListener) {
			if (listener.equals(existLister)) {
				mOnCloudDevicesUpdateListener.remove(existLister);
				// Breaking right after remove is required, because continuing the for-each over
				// the modified ArrayList would throw ConcurrentModificationException.
				break;
			}
		}

		return 0;
	}

	public static synchronized SLCloudDeviceController getInstance() {
		if (mInstance == null) {
			mInstance = new SLCloudDeviceController();
		}
		return mInstance;
	}

	public ArrayList<SLCloudDevice> getCloudDevices() {
		return mCloudDevices;
	}

	public void refreshDevicesInfo() {
		// Each call starts a new asynchronous task; its result arrives later through
		// requestSuccessfully or requestFailed, not as a return value.
		String params[] = { SLWebUrl.getInstance().getDevicesList_url, null };
		SLCloudServiceTask task = new SLCloudServiceTask();
		task.setRequestListener(this);
		task.execute(params);
	}

	/**
	 * Empties the current list in place, so anyone holding the getCloudDevices reference sees it
	 * empty too; listeners are not notified.
	 */
	public void clearDevicesInfo() {
		mCloudDevices.clear();
	}

	/**
	 * Replaces the cache with a fixed sample list: five devices with ids 0 to 4, one SLCloudZone
	 * built from a device with id 5, and five devices with ids 20 to 24. For id 20, brightness
	 * becomes 40, volume 70 and the uuid ends in "020".
	 */
	private void tcInitData() {
		mCloudDevices = new ArrayList<SLCloudDevice>();
		int i = 0;
		for (i = 0; i < 5; i++) {
			SLCloudDevice cd = new SLCloudDevice();
			cd.setDeviceId((i));
			cd.setGroupData("");
			cd.setIp("192.168.0." + i);
			cd.setIsGroup(0);
			cd.setIsKeepAlive(1);
			cd.setLampOnoff(1);
			cd.setMediaVolume(50 + i);
			cd.setName("RLight-" + (i));
			cd.setProductCode("C02-BR30");
			cd.setBrightness(20 + i);
			cd.setTimezone("GMT+1");
			cd.setTimezoneCity("Asia/BeiJing");
			cd.setUuid("B0:CE:18:08:00:0" + i);
			cd.setVersion("0.0.26");
			mCloudDevices.add(cd);
		}

		// After the first loop i is 5, so this device gets id 5, an IP ending in .5 and the name
		// "RLight-15"; the zone then renames it "Group1".
		SLCloudDevice device = new SLCloudDevice();
		device.setDeviceId((i));
		device.setGroupData("");
		device.setIp("192.168.0." + i);
		device.setIsGroup(0);
		device.setIsKeepAlive(1);
		device.setLampOnoff(1);
		device.setMediaVolume(50 + i);
		device.setName("RLight-1" + (i));
		device.setProductCode("C02-BR30");
		device.setBrightness(20 + i);
		device.setTimezone("GMT+1");
		device.setTimezoneCity("Asia/BeiJing");
		device.setUuid("B0:CE:18:08:00:0" + i);
		device.setVersion("0.0.26");
		SLCloudZone zone = new SLCloudZone(device);

		zone.setIsGroup(1);
		zone.setName("Group" + "1");
		mCloudDevices.add(zone);

		for (i = 20; i < 25; i++) {
			SLCloudDevice cd = new SLCloudDevice();
			cd.setDeviceId((i));
			cd.setGroupData("");
			cd.setIp("192.168.0." + i);
			cd.setIsGroup(0);
			cd.setIsKeepAlive(1);
			cd.setLampOnoff(1);
			cd.setMediaVolume(50 + i);
			cd.setName("RLight-" + (i));
			cd.setProductCode("C02-BR30");
			cd.setBrightness(20 + i);
			cd.setTimezone("GMT+1");
			cd.setTimezoneCity("Asia/BeiJing");
			cd.setUuid("B0:CE:18:08:00:0" + i);
			cd.setVersion("0.0.26");
			mCloudDevices.add(cd);
		}
	}

	/**
	 * Concatenates the lines of /sdcard/cloudDevices.txt into one string with the line breaks
	 * dropped. If the file is missing or reading fails, it returns an empty string and prints a
	 * message to standard output.
	 */
	private String getTestJson() {
		String strJson = "";
		try {
			String encoding = "UTF-8";
			File file = new File("/sdcard/cloudDevices.txt");
			if (file.isFile() && file.exists()) {
				InputStreamReader read = new InputStreamReader(new FileInputStream(file), encoding);
				BufferedReader bufferedReader = new BufferedReader(read);
				String lineTxt = null;
				while ((lineTxt = bufferedReader.readLine()) != null) {
					strJson += lineTxt;
				}
				read.close();
			} else {
				System.out.println("找不到指定的文件");
			}
		} catch (Exception e) {
			System.out.println("读取文件内容出错");
			e.printStackTrace();
		}

		return strJson;
	}

	/**
	 * Entries with isGroup 0 are kept as they are, and any other value wraps the entry in an
	 * SLCloudZone. A null input gives an empty list, so this method never returns null.
	 */
	private ArrayList<SLCloudDevice> parseCloudDevice(ArrayList<SLCloudDevice> deviceList) {
		ArrayList<SLCloudDevice> newDeviceList = new ArrayList<SLCloudDevice>();
		if (deviceList != null) {
			for (SLCloudDevice device : deviceList) {
				if(device.getIsGroup() == 0){
					newDeviceList.add(device);
				}else{
					SLCloudZone zone = new SLCloudZone(device);
					newDeviceList.add(zone);
				}
			}
		}
		return newDeviceList;
	}

	@Override
	public void requestSuccessfully(String result, String url) {
		SLLog.d(TAG, "get cloud device list: " + " " + result);
		SLGetCloudDeviceResponseInfo responseInfo = (SLGetCloudDeviceResponseInfo) JsonParser.getInstance().jsonToObject(result, SLGetCloudDeviceResponseInfo.class);
		// The cache is swapped before the listeners run, so they read the new list.
		mCloudDevices = parseCloudDevice(responseInfo.getDeviceList());

		SLLog.e(TAG, "result = " + result);
		
		// Listeners are called in the order they were registered.
		for (OnCloudDevicesUpdateListener existLister : mOnCloudDevicesUpdateListener) {
			existLister.onCloudDevicesUpdate();
		}
	}

	@Override
	public void requestFailed(String url, boolean isNetworkAvailable) {
		SLLog.e(TAG, "We get the device list failed.");
		for (OnCloudDevicesUpdateListener existLister : mOnCloudDevicesUpdateListener) {
			existLister.onCloudDevicesUpdate();
		}
	}

	public interface OnCloudDevicesUpdateListener {
		public void onCloudDevicesUpdate();
	}
}
