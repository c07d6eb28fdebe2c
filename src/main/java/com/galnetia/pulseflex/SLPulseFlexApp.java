/*
 * Application subclass that stores itself as a static instance in onCreate and runs startup work
 * there. That work initiates the request handler, caches the WifiManager, records the phone's
 * Wi-Fi IP as a dotted string, installs a default uncaught exception handler, creates the message
 * and speech directories, and loads the saved region code. Other code reaches the app through the
 * static getInstance or getContext, and shares the speaker-list refresh flag and the phone address
 * through static fields. The app also holds a single scene guide listener.
 */
package com.galnetia.pulseflex;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.galnetia.common.manager.GalnetiaBaseApplication;
import com.galnetia.common.manager.GalnetiaUncaughtExceptionHandler;
import com.galnetia.pulseflex.constants.SLRecordConstants;
import com.galnetia.pulseflex.utils.SLRequestHandler;
import com.galnetia.pulseflex.utils.SLSpUtils;

import java.io.File;

public class SLPulseFlexApp extends GalnetiaBaseApplication {
	public static final String TAG = SLPulseFlexApp.class.getSimpleName();

	/**
	 * 单例
     */
	private static SLPulseFlexApp INSTANCE;

	/**
	 * speaker 设备list数据刷新标识
     */
	private static boolean isSpeakerListRefreshing = false;

	/**
	 * 手机当前网络下IP地址
     */
	public static String mPhoneAddress;
	/**
	 * wifimanager
	 */
	private static WifiManager mWifiManager;
	/**
	 * 当前子场景引导页面是否查看的标识
     */
	private boolean isShowGuideViewed;

	/**
	 * 当前用户选择的国家
	 */
	private String mUserRegionCode="DEFAULT";
	@Override
	public void onCreate() {
		super.onCreate();
		// INSTANCE has to be set first because getContext(), used a few lines below to get the
		// WifiManager, returns this field.
		INSTANCE = this;
		
		//创建之后立刻进行一次初始化
		SLRequestHandler.initiate(this);
		// 获取WifiManager
		mWifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// This depends on mWifiManager being assigned on the line above.
		getPhoneIpAddress();
		//错误bug收集收集事务
		GalnetiaUncaughtExceptionHandler exception = new GalnetiaUncaughtExceptionHandler();
		// This replaces any default handler set earlier, including one set during
		// super.onCreate().
		Thread.setDefaultUncaughtExceptionHandler(exception);
		creatVoiceFile();
		//读取用户已选择的国家
		mUserRegionCode=SLSpUtils.getInstance().getString("COUNTRY_SELECT", "DEFAULT");
	}
	/**
	 * 设置当前用户选择的国家
	 */
	public void setUserRegionCode(String UserRegionCode){
		this.mUserRegionCode=UserRegionCode;
	}
	/**
	 * 返回当前用户选择的国家
	 */
	public String getUserRegionCode(){
		return this.mUserRegionCode;
	}
	/**
	 * 是否是中国地区
	 * @return
	 */
	public boolean isChinaRegion(){
		// The non-short-circuit | evaluates both comparisons. A null code gives false, because
		// equalsIgnoreCase(null) returns false.
		return "zh".equalsIgnoreCase(mUserRegionCode)|"cn-develop".equalsIgnoreCase(mUserRegionCode);
		
	}
	/**
	 * 创建语音文件夹
	 */
	private void creatVoiceFile() {
		File file = new File(SLRecordConstants.MESSAGE_PATH);
		// mkdirs also creates missing parent directories. Directories that already exist are left
		// as they are.
		if (!file.exists()) {
			file.mkdirs();
		}
		File speechFile = new File(SLRecordConstants.SPEECH_PATH);
		if (!speechFile.exists()) {
			speechFile.mkdirs();
		}
	}
	
	/**
	 * 返回唯一实例化对象
	 * 
	 * @return 返回当前APP单例
	 */
	public synchronized static SLPulseFlexApp getInstance() {
		// The lock only guards this read. The result is null before onCreate runs and after
		// destory().
		return INSTANCE;
	}

	public static Context getContext(){
		return INSTANCE;
	}

	/**
	 * 获取speaker list状态
	 * @return
	 */
	public static boolean isSpeakerListRefreshing() {
		return isSpeakerListRefreshing;
	}

	/**
	 * 设置speaker list 状态
	 * @param isSpeakerListRefreshing
	 */
	public static void setSpeakerListRefreshing(boolean isSpeakerListRefreshing) {
		SLPulseFlexApp.isSpeakerListRefreshing = isSpeakerListRefreshing;
	}

	/**
	 * 得到本机IP地址
	 */
	public void getPhoneIpAddress() {
		// The address is a snapshot. It changes only when this method is called again, and it
		// needs mWifiManager from onCreate.
		WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
		//整数形式的本机IP地址
		int ipAddress = wifiInfo.getIpAddress();
		String ip = intToIP(ipAddress);

		mPhoneAddress = ip;
	}

	/**
	 * 将整数形式的IP地址转换为点分格式
	 * @param i
	 * @return
	 */
	public static String intToIP(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + (i >> 24 & 0xFF);
	}
	/**
	 * 销毁实例
	 */
	public void destory() {
		// Afterwards getInstance() and getContext() return null until onCreate runs again.
		INSTANCE = null;
	}
	
	/**
	 * 首页引导流程结束，进行消息通知
	 */
	private OnSceneGuideStepFinishListener onSceneGuideStepFinishListener;
	
	/**
	 * 设置首页引导监听器
	 * @param listener
	 */
	public void setOnSceneGuideStepFinishListener(OnSceneGuideStepFinishListener listener){
		this.onSceneGuideStepFinishListener = listener;
	}
	
	/**
	 * 首页引导结束的回调
	 */
	public void sceneGuideStepFinish(){
		// Without a listener the call does nothing. Only the listener set last is notified.
		if (null == onSceneGuideStepFinishListener) {
			return;
		}
		this.onSceneGuideStepFinishListener.onSceneGuideStepFinish();
	}
	public interface OnSceneGuideStepFinishListener {
		public void onSceneGuideStepFinish();
	}

	/**
	 * 设置子场景引导页面标识
	 *
	 * @param isShowGuideViewed
     */
	public void setIsShowGuideViewed(boolean isShowGuideViewed) {
		this.isShowGuideViewed = isShowGuideViewed;
	}

	/**
	 * 子场景引导页面已查看
	 *
	 * @return
     */
	public boolean IsShowGuideViewed() {
		return isShowGuideViewed;
	}
}
