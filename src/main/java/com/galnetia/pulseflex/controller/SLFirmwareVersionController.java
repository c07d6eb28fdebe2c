/*
 * Tracks each device's running firmware version and the cloud's latest version per region code,
 * and decides whether an update prompt is due. queryFirmwareCurrentVersion sends a version request
 * from a new thread, and the protocol reports back through OnResponse. OnResponse parses the
 * region code and version, stores them by MAC, then either compares at once when that region's
 * cloud info is cached or starts HttpOperateTask. HttpOperateTask fetches a firmware directory
 * URL, after which GetCloudVersionThread downloads firmware_info.xml and fills the per-region
 * cloud map before comparing. Both maps are guarded by this object's monitor, and a mismatch
 * either notifies the listener on the UI thread or sets isNeedUpdate for later polling.
 */
package com.galnetia.pulseflex.controller;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Xml;

import com.galnetia.common.utils.UIUtils;
import com.galnetia.pulseflex.global.SLWebUrl;
import com.galnetia.pulseflex.info.SLSearchFirmwareInfo;
import com.galnetia.pulseflex.manager.SLDeviceManager;
import com.galnetia.pulseflex.models.SLCloudDevice;
import com.galnetia.pulseflex.models.SLSmartDevice;
import com.galnetia.pulseflex.protocol.SLFirmwareGetVersionProtocol;
import com.galnetia.pulseflex.utils.HttpClientUtils;
import com.galnetia.pulseflex.utils.JsonParser;
import com.galnetia.pulseflex.utils.SLLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * 设备固件LoadVersion、CloudVersion版本控制
 */

public class SLFirmwareVersionController implements SLFirmwareGetVersionProtocol.OnProtocolParseResponseListener {

    private static final String TAG = SLFirmwareVersionController.class.getSimpleName();
    /**
     * Both file names are joined to the server's firmwareDirUrl by plain concatenation, so that
     * URL is expected to end with a path separator.
     */
    private static final String FileName_info = "firmware_info.xml";
    private static final String FileName_index = "index.xml";

    /**
     * Created on the first getInstance call and shared by every caller.
     */
    private static SLFirmwareVersionController mInstance;
    private OnFirmwareVersionCompareListener mListener;
    /**
     * Keyed by device MAC address; each value holds the region code and version parsed from that
     * device's own reply.
     */
    private Map<String, SLLocalVersionInfo> mLocalVersionInfoMap = new HashMap<String, SLLocalVersionInfo>();
    /**
     * Keyed by region code; an entry appears only after firmware_info.xml for that region has been
     * downloaded and parsed.
     */
    private Map<String, SLCloudVersionInfo> mCloudVersionInfoMap = new HashMap<String, SLCloudVersionInfo>();
    /**
     * Set true when a mismatch is found while no listener is registered, and cleared when a
     * listener is notified instead.
     */
    private boolean isNeedUpdate = false;

    private SLFirmwareVersionController() {
    }

    public static SLFirmwareVersionController getInstance() {
        if (mInstance == null) {
            mInstance = new SLFirmwareVersionController();
        }
        return mInstance;
    }

    public interface OnFirmwareVersionCompareListener {
        void onFirmwareVersionCompareFinish();
    }

    public void setListener(OnFirmwareVersionCompareListener listener) {
        mListener = listener;
    }

    public boolean isNeedUpdate() {
        return isNeedUpdate;
    }

    public void setIsNeedUpdate(boolean isNeedUpdate) {
        this.isNeedUpdate = isNeedUpdate;
    }

    /**
     * True once the cloud info for at least one region has been downloaded.
     */
    public synchronized boolean isCloudVersionUrlExists() {
        return !mCloudVersionInfoMap.isEmpty();
    }

    public synchronized void clearVersionInfos() {
        mLocalVersionInfoMap.clear();
        mCloudVersionInfoMap.clear();
    }

    public synchronized void setLocalVersion(String mac, String version) {
        // The MAC must already have an entry from OnResponse; for an unknown MAC, get returns null
        // and the assignment throws NullPointerException.
        mLocalVersionInfoMap.get(mac).mLocalVersion = version;
    }

    public synchronized String getLocalVersion(String mac) {
        return mLocalVersionInfoMap.containsKey(mac) ?
                mLocalVersionInfoMap.get(mac).mLocalVersion : null;
    }

    public synchronized String getRegionCode(String mac) {
        return mLocalVersionInfoMap.containsKey(mac) ?
                mLocalVersionInfoMap.get(mac).mRegionCode : null;
    }

    public synchronized String getCloudVersion(String regionCode) {
        return mCloudVersionInfoMap.containsKey(regionCode) ?
                mCloudVersionInfoMap.get(regionCode).mCloudVersion : null;
    }

    public synchronized String getCloudVersionUrl(String regionCode) {
        return mCloudVersionInfoMap.containsKey(regionCode) ?
                mCloudVersionInfoMap.get(regionCode).mUrl : null;
    }

    /**
     * Runs only for a device that the cloud device list shows as kept alive, matched by comparing
     * its uuid to the MAC without regard to case. It then looks up the cloud version through the
     * device's region code.
     */
    private synchronized void compareVersionInfo(String mac) {
        SLLog.d(TAG, "in compareVersionInfo!!!!!!!!!!!!! mac= " + mac);
        boolean isDeviceFoundFromCloudList = false;

        ArrayList<SLCloudDevice> cloudDevices = SLDeviceManager.getInstance().getCloudDevices();

        for (SLCloudDevice slCloudDevice : cloudDevices) {
            if (slCloudDevice.getIsKeepAlive() == 1 && slCloudDevice.getUuid().equalsIgnoreCase(mac)) {
                isDeviceFoundFromCloudList = true;
                break;
            }
        }

        if (!isDeviceFoundFromCloudList) {
            SLLog.e(TAG, "compareVersionInfo()-> 不置弹更新对话框标记，没有匹配到云端在线的设备 " + mac);
            return;
        }

        final String localVersion = getLocalVersion(mac);
        final String regionCode = getRegionCode(mac);

        if (localVersion != null && regionCode != null) {
            String cloudVersion = getCloudVersion(regionCode);
            // This is plain string inequality, not version ordering: a local 1.0.3 against a cloud
            // 1.0.2 still counts as needing an update.
            if (cloudVersion != null && !TextUtils.equals(localVersion, cloudVersion)) {
                SLLog.d(TAG, "*** need update **** in compareVersionInfo!!!!!!!!!!!!! mac= " + mac);
                // With a listener present, the flag is cleared and the callback is posted to the
                // UI thread instead of being kept for polling.
                if (mListener != null) {
                    isNeedUpdate = false;
                    UIUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            // Rechecked inside run because the listener can be replaced with null
                            // between posting and running.
                            if (mListener != null) {
                                mListener.onFirmwareVersionCompareFinish();
                            }
                        }
                    });
                } else {
                    isNeedUpdate = true;
                }
            }

        }
    }

    /**
     * When isPermitRepeat is false, the device is skipped if its cached entry has a region code, a
     * three-part version such as "1.2.3", and cloud info for that region. A two-part "1.2" fails
     * the split check and forces a new query. The network send runs on its own thread, so this
     * synchronized method returns without waiting.
     */
    public synchronized void queryFirmwareCurrentVersion(final SLSmartDevice device, final boolean isPermitRepeat) {

        if (!isPermitRepeat && mLocalVersionInfoMap.containsKey(device.getMacAddress())) {
            String regionCode = mLocalVersionInfoMap.get(device.getMacAddress()).mRegionCode;
            String localVersion = mLocalVersionInfoMap.get(device.getMacAddress()).mLocalVersion;
            if (!TextUtils.isEmpty(regionCode) && !TextUtils.isEmpty(localVersion)
                    && localVersion.split("\\.").length == 3
                    && mCloudVersionInfoMap.containsKey(regionCode)) {
                SLLog.w(TAG, "queryFirmwareCurrentVersion! isPermitRepeat= false");
                return;
            }
        }

        new Thread() {
            @Override
            public void run() {
                SLLog.v(TAG, "[queryFirmwareCurrentVersion] deviceName= " + device.getName()
                        + ", isPermitRepeat= " + isPermitRepeat);

                SLFirmwareGetVersionProtocol getVersionPro = new SLFirmwareGetVersionProtocol();
                // Replies arrive through OnResponse on this controller.
                getVersionPro.setProtocolParseResponseListener(SLFirmwareVersionController.this);
                getVersionPro.setSendIp(device.getIpAddress());
                getVersionPro.setSendCount(2);
                getVersionPro.send();
            }
        }.start();


    }

    @Override
    public void OnResponse(String sendIP, String version) {
        ArrayList<SLSmartDevice> smartDevices = SLSmartDeviceController.getInstance().getSmartDevices();
        for (int i = 0; i < smartDevices.size(); i++) {
            final SLSmartDevice device = smartDevices.get(i);
            if (TextUtils.equals(sendIP, device.getIpAddress())) {
                SLLog.i(TAG, "tcp response version= " + version + ", deviceName= " + device.getName());

                final SLLocalVersionInfo localVersionInfo = new SLLocalVersionInfo();
                // For example, "GalneTia_PulseFlexUS-1_0_3" becomes "PulseFlexUS-1.0.3", giving
                // region "US" and version "1.0.3". A reply without "PulseFlex" leaves both fields
                // null. A reply with "PulseFlex" but no '-' makes substring throw.
                version = version.replace("GalneTia_", "").replace("_", ".");
                if (version.contains("PulseFlex")) {
                    localVersionInfo.mRegionCode = version.substring("PulseFlex".length(), version.indexOf('-'));
                    String lcVersion = version.substring(version.indexOf('-') + 1);
                    if (lcVersion.contains("_")) {
                        lcVersion = lcVersion.replace('_', '.');
                    }
                    localVersionInfo.mLocalVersion = lcVersion;
                }
                final boolean isCloudCached;
                // The put and the cache check share one lock, so the decision below matches the
                // map state at the moment of storing.
                synchronized (SLFirmwareVersionController.this) {
                    mLocalVersionInfoMap.put(device.getMacAddress(), localVersionInfo);
                    isCloudCached = mCloudVersionInfoMap.containsKey(localVersionInfo.mRegionCode);
                }

                SLLog.e(TAG,"mSmartDeviceCurVertionInfoMap.put[key]" + device.getMacAddress()
                        +"[value]" + localVersionInfo.toString()+",  "+device.getName());
                
                // The region's cloud info is already known, so the comparison runs without any
                // network request.
                if (isCloudCached) {
                    SLLog.i(TAG, "*************mCloudVersionInfoMap.containsKey(mRegionCode) "
                            + localVersionInfo.mRegionCode + ", " + device.getName());
                    compareVersionInfo(device.getMacAddress());
                    return;
                }

                // doInBackground casts params[0] to the device and params[1] to the region code,
                // so the argument order here must stay the same.
                HttpOperateTask task = new HttpOperateTask();
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, device,
                        localVersionInfo.mRegionCode);

            }
        }
    }

    /**
     * Holds the version attribute of the cloud's firmware tag and the URL of index.xml in the same
     * directory.
     */
    class SLCloudVersionInfo {
        String mCloudVersion;
        String mUrl;

        @Override
        public String toString() {
            return "cloudVersion= " + mCloudVersion + " ### " + mUrl;
        }
    }

    class SLLocalVersionInfo {
        String mLocalVersion;
        String mRegionCode;

        @Override
        public String toString() {
            return "localVertion= " + mRegionCode + " ### " + mLocalVersion;
        }
    }

    /**
     * Requests firmware_info.xml with a five-second read timeout. The nested finally disconnects
     * even if closing the stream throws.
     */
    private void GetAndParseCloudVersion(SLSmartDevice device, String mCloudFirmwareUrl,
            String mRegionCode, SLCloudVersionInfo cloudVersionInfo) throws IOException {
        String path = mCloudFirmwareUrl + FileName_info;
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setReadTimeout(5 * 1000);
        conn.setRequestMethod("GET");
        InputStream inStream = null;
        try {
            inStream = conn.getInputStream();
            parseXmlFromInputStream(inStream, device, mCloudFirmwareUrl, mRegionCode, cloudVersionInfo);
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
            } finally {
                conn.disconnect();
            }
        }
    }

    /**
     * Each firmware start tag, matched without regard to case, overwrites the same
     * cloudVersionInfo, stores it for the region and reruns the comparison. Any parse or network
     * exception is only printed, which leaves the region uncached, so a later response tries
     * again.
     */
    private void parseXmlFromInputStream(InputStream inStream, SLSmartDevice device,
            String mCloudFirmwareUrl, String mRegionCode,
            SLCloudVersionInfo cloudVersionInfo) {
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(inStream, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equalsIgnoreCase("firmware")) {
                            // A missing version attribute gives null, which makes this constructor
                            // throw; the catch below absorbs it.
                            cloudVersionInfo.mCloudVersion = new String(parser.getAttributeValue(
                                    null, "version"));
                            cloudVersionInfo.mUrl = mCloudFirmwareUrl + FileName_index;
                            synchronized (SLFirmwareVersionController.this) {
                                mCloudVersionInfoMap.put(mRegionCode, cloudVersionInfo);
                            }
                            SLLog.e(TAG,"mCloudVersionInfoMap.put[key] " + mRegionCode
                                    + "[value]" + cloudVersionInfo.toString());
                            compareVersionInfo(device.getMacAddress());
                        }
                        break;
                }
                eventType = parser.next();
            }
            inStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * setInfo must be called before start, because run reads only the fields that setInfo fills.
     */
    class GetCloudVersionThread extends Thread {
        private SLSmartDevice device;
        private String mCloudFirmwareUrl;
        private String mRegionCode;
        private SLCloudVersionInfo cloudVersionInfo;

        @Override
        public void run() {
            super.run();
            try {
                GetAndParseCloudVersion(device, mCloudFirmwareUrl, mRegionCode, cloudVersionInfo);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public void setInfo(SLSmartDevice device, String mCloudFirmwareUrl, String mRegionCode,
                            SLCloudVersionInfo cloudVersionInfo) {
            this.mCloudFirmwareUrl = mCloudFirmwareUrl;
            this.mRegionCode = mRegionCode;
            this.cloudVersionInfo = cloudVersionInfo;
            this.device = device;
        }
    }

    /**
     * doInBackground posts a search request for the region, and onPostExecute, on the UI thread,
     * hands the returned directory URL to a separate thread for the XML download.
     */
    private class HttpOperateTask extends AsyncTask<Object, Void, String> {

        private String mRegionCode;
        private SLCloudVersionInfo cloudVersionInfo;
        private SLSmartDevice device;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            SLLog.v(TAG, "SLFirmwareVersionController HttpOperateTask onPreExecute()...");
        }

        @Override
        protected String doInBackground(Object... params) {
            SLLog.v(TAG, "SLFirmwareVersionController HttpOperateTask doInBackground()...");
            device = (SLSmartDevice) params[0];
            mRegionCode = (String) params[1];
            cloudVersionInfo = new SLCloudVersionInfo();

            // The model string is fixed, so only the region code varies between requests.
            SLSearchFirmwareInfo info = new SLSearchFirmwareInfo("C02-BR30", mRegionCode);
            String json = JsonParser.getInstance().objectToJson(info);
            return HttpClientUtils.getInstance()
                    .SendRequest(SLWebUrl.getInstance().get_firmware_update_path_url, json);
        }

        @Override
        protected void onPostExecute(String result) {
            SLLog.v(TAG, "SLFirmwareVersionController HttpOperateTask onPostExecute()...");
            super.onPostExecute(result);
            // A null response leaves the region out of the cloud map, so a later device reply
            // starts a new lookup.
            if (result != null) {
                SLLog.i(TAG, "http response = " + result);
                JSONObject jsonObj = null;
                try {
                    jsonObj = new JSONObject(result);
                    // Required fields; a missing one aborts via JSONException
                    jsonObj.getInt("messageCode");
                    jsonObj.getString("info");
                    jsonObj.getString("description");
                    // This directory URL becomes the base for both firmware_info.xml and
                    // index.xml.
                    String firmwareDirUrl = jsonObj.getString("firmwareDirUrl");

                    String mCloudFirmwareUrl = firmwareDirUrl;
                    GetCloudVersionThread getCloudVersionThread = new GetCloudVersionThread();
                    getCloudVersionThread.setInfo(device, mCloudFirmwareUrl, mRegionCode,
                            cloudVersionInfo);
                    getCloudVersionThread.start();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                SLLog.i(TAG, "result == null");
            }
        }
    }
}
