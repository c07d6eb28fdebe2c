/*
 * Builds and holds the full request URLs for two backends: a product API base and a user-center
 * base. One lazily created instance first sets every URL in field initializers from built-in hosts
 * and the default port. Its constructor then rebuilds them from stored host and port strings when
 * a user-center IP has been saved. Callers read the public URL fields directly, and the setters
 * and reset methods rebuild whole groups of them from a new base. Each endpoint path is written
 * twice, once in its initializer and once in setC02URL or setUcenterURL, so the two copies must be
 * kept in step.
 */
package com.galnetia.pulseflex.global;

import android.text.TextUtils;

import com.galnetia.pulseflex.constants.SLConstants;
import com.galnetia.pulseflex.utils.SLLog;
import com.galnetia.pulseflex.utils.SLSpUtils;

public class SLWebUrl {
	
	private static final String TAG = SLWebUrl.class.getSimpleName();
	/**
	 * Created on the first getInstance call and kept for the life of the process; no method clears
	 * it.
	 */
	private static SLWebUrl INSTANCE;
	/**
	 * Host prefixes end in a colon so that defaultPort can be appended directly when a base URL is
	 * built.
	 */
	private String defaultC02ServerHost = "app-server.example:";
	private String defaultUserServerHost ="user-server.example:";
	/**
	 * Static, so it is set before any instance field that reads it. With HTTP_PORT at 8000, the
	 * product base becomes SLConstants.HTTP + "app-server.example:8000/" +
	 * SLConstants.PRODUCT_NAME + "/".
	 */
	private static int defaultPort = ServerPort.HTTP_PORT.getPort();
	/** 产品版本c02 前缀 */
	public  String c02_baseUrl = SLConstants.HTTP + defaultC02ServerHost + defaultPort + "/" + SLConstants.PRODUCT_NAME + "/";
	/** 用户接口 前缀 */
	public  String ucenter_baseUrl = SLConstants.HTTP + defaultUserServerHost + defaultPort + "/user/";

	/**--------------------------c02URL------------------------------*/
	public  String check_session_url = c02_baseUrl + "customer/isSessionTimeout.json";	// 判断session是否过期
	/**
	 * Instance initializers run in declaration order, so these fields read the c02_baseUrl already
	 * assigned above them. They hold default-host values until the constructor overwrites them.
	 */
	public  String login_url = c02_baseUrl + "customer/login.json";						// 登录
	public  String remote_login_url = c02_baseUrl + "customer/remoteLogin.json";						// 远程登录
	public  String find_userinfo_url = c02_baseUrl + "customer/getUserInfo.json"; 		// 获取用户信息
	public  String logout_url = c02_baseUrl + "customer/logout.json";
	public  String change_userinfo_url = c02_baseUrl + "customer/modifyUserInfo.json";	//修改用户信息
	public  String modify_pwd_url = c02_baseUrl + "customer/modifyPassword.json";		// 修改用户密码
	public  String getDevicesList_url = c02_baseUrl + "led/getDeviceList.json";			// 获取灯列表
	public  String setLedOnoff_url = c02_baseUrl + "led/setLedOnoff.json";				// 设置灯开关状态
	public  String setLedBrightness_url = c02_baseUrl + "led/setLedBrightness.json";	// 设置灯亮度
	public  String upload_vocie_url = c02_baseUrl + "message/uploadMessageInfo.json";	// 上传语音文件
	public  String uploadCustomerMusic_url = c02_baseUrl + "led/uploadCustomerMusic.json"; // 上传自定义音乐
	public  String get_vocie_info_url = c02_baseUrl + "message/getMessageList.json";	// 从服务器拿语音列表
	public  String getCustomerMusicList_url = c02_baseUrl + "led/getCustomerMusicList.json"; // 从服务器拿自定义音乐
	public  String setSleep_url = c02_baseUrl + "led/setSleep.json";					// 设置睡眠
	public  String getSleepList_url  = c02_baseUrl + "led/getSleepList.json";			// 获取睡眠列表
	public  String getWakeUpList_url = c02_baseUrl + "led/getWakeUpList.json";			// 获取唤醒列表
	public  String setWakeUp_url     = c02_baseUrl + "led/setWakeUp.json"; 				// 设置唤醒
	public  String delWakeUp_url     = c02_baseUrl + "led/delWakeUp.json";				// 删除唤醒
	public  String delMessage_url    = c02_baseUrl + "message/delMessage.json"; 		// 删除语音
	public  String modifyMessagePlayTime_url = c02_baseUrl + "message/modifyMessagePlayTime.json";	// 修改语音 播放模式和播放时间
	public  String removeUserDeviceRelation_url = c02_baseUrl + "led/removeUserDeviceRelation.json";	// 从账户删除设备
	public  String delScene_url = c02_baseUrl + "scene/delScene.json";					// 删除情景
	public  String updateMacList_url = c02_baseUrl + "scene/updateMacList.json";
	public  String getSceneList_url = c02_baseUrl + "scene/getSceneList.json";			// 获取情景列表
	public  String getDefaultSceneList_url = c02_baseUrl + "led/getSystemSceneList.json";	// 获取默认情景列表
	public  String getSetWakeupOnoff_url = c02_baseUrl + "led/setWakeupOnoff.json";		// 设置 唤醒组 状态
	public  String createScene_url = c02_baseUrl + "scene/createScene.json";			// 创建情景
	/**
	 * Declared among the product URLs but built from ucenter_baseUrl, so setUcenterURL refreshes
	 * it, not setC02URL.
	 */
	public  String getVerificationCodeByPhoneNumber_url = ucenter_baseUrl + "app/customer/getVerificationCodeByPhoneNumber.json";
	public  String verifyVerificationCode_url = ucenter_baseUrl + "app/customer/verifyVerificationCode.json";
	public String getAppServerArea_url = c02_baseUrl + "location/getAppServerArea.json";	// 获取当前服务所在地区
	public  String setDeviceRouter_url = c02_baseUrl + "router/setDeviceRouter.json";
	public  String getDeviceRouter_url = c02_baseUrl + "router/getDeviceRouter.json";

	/** ------------------------- ucenterURL ----------------------------*/
	public  String register_url = ucenter_baseUrl + "app/customer/register.json"; 		// 注册帐号
	public  String register_by_mobile_url = ucenter_baseUrl + "app/customer/registerByMobile.json"; // 通过手机注册

	public  String request_code_url = ucenter_baseUrl + "app/customer/sendAccountVerifyRequest.json";// 从服务器拿验证码
	public  String check_code_url = ucenter_baseUrl + "app/customer/verifyRandomActivationCode.json";// 校验帐号、校验邮箱
	public  String change_pwd_url = ucenter_baseUrl + "app/customer/updateUserPassword.json";		  // 重置密码
	
    public  String feedback_url = ucenter_baseUrl + "app/common/feedback.json"; 						  // 反馈意见 
	public  String get_usermsg_url = ucenter_baseUrl + "app/pushMessage/getPushMessage.json"; 		  // 获得推送消息
	public  String unread_num_url = ucenter_baseUrl + "app/pushMessage/getUnreadMessage.json";		  // 获得未读的推送消息
	public  String changeStatusToRead_url = ucenter_baseUrl + "app/pushMessage/changeStatusToRead.json";	// 修改消息状态
	public  String get_firmware_update_path_url = ucenter_baseUrl + "searchFirmwareInfo.json";			// 获取固件更新路径

	/**
	 * Always 8000, the same value that defaultPort captured.
	 */
	public int getHTTPPort() {
		return ServerPort.HTTP_PORT.getPort();
	}

	/**
	 * Reads four stored strings, with empty as the fallback, and chooses the base URLs before any
	 * caller can see the instance.
	 */
	private SLWebUrl() {
		String ucenter_base_ip = SLSpUtils.getInstance().getString("UCENTER_BASE_IP", "");
		String ucenter_port = SLSpUtils.getInstance().getString("UCENTER_PORT", "");
		String c02_base_ip = SLSpUtils.getInstance().getString("C02_BASE_IP", "");
		String c02_port = SLSpUtils.getInstance().getString("C02_PORT", "");
		SLLog.e(TAG, "xml: " + ucenter_base_ip);
		// Only the user-center IP decides the branch. If it is set, the product IP and both ports
		// are used as stored, even when they are empty.
		if (TextUtils.isEmpty(ucenter_base_ip)) {
			c02_baseUrl = SLConstants.HTTP + defaultC02ServerHost + defaultPort + "/" + SLConstants.PRODUCT_NAME + "/";
			ucenter_baseUrl = SLConstants.HTTP + defaultUserServerHost + defaultPort + "/user/";
		} else {
			c02_baseUrl = c02_base_ip + ":" + c02_port + "/c02br30/";
			ucenter_baseUrl = ucenter_base_ip + ":" + ucenter_port + "/user/";
		}
		// Both groups are rebuilt here because the field initializers ran against the default
		// hosts.
		setC02URL(c02_baseUrl);

		setUcenterURL(ucenter_baseUrl);

	}

	/**
	 * Synchronized so that concurrent first calls create only one instance and read the stored
	 * values only once.
	 */
	public static synchronized SLWebUrl getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new SLWebUrl();
		}
		return INSTANCE;
	}
	
	/**
	 * Expects a trailing slash, because endpoint paths are appended without one. The new base is
	 * not written to storage, so a new process starts from the stored or default values again.
	 */
	public void setC02BaseUrl(String c02_base_url) {
		this.c02_baseUrl = c02_base_url;
		setC02URL(c02_base_url);
	}

	/**
	 * Like setC02BaseUrl, this changes only memory, and the base must end in "/".
	 */
	public void setUcenterBaseUrl(String ucenter_base_url) {
		this.ucenter_baseUrl = ucenter_base_url;
		setUcenterURL(ucenter_base_url);
	}
	
	/**
	 * The parameter shadows the field of the same name, so the URLs are built from the argument.
	 * Each caller passes the field's current value anyway.
	 */
	private void setC02URL(String c02_baseUrl){
		check_session_url = c02_baseUrl + "customer/isSessionTimeout.json";		// 判断session是否过期
		login_url = c02_baseUrl + "customer/login.json";
		find_userinfo_url = c02_baseUrl + "customer/getUserInfo.json";					// 获取用户信息
		logout_url = c02_baseUrl + "customer/logout.json";
		change_userinfo_url = c02_baseUrl + "customer/modifyUserInfo.json";				//修改用户信息
		modify_pwd_url = c02_baseUrl + "customer/modifyPassword.json";					// 修改用户密码
		getDevicesList_url = c02_baseUrl + "led/getDeviceList.json";					// 获取灯列表
		setLedOnoff_url = c02_baseUrl + "led/setLedOnoff.json";			// 设置灯开关状态
		setLedBrightness_url = c02_baseUrl + "led/setLedBrightness.json";				// 设置灯亮度
		upload_vocie_url = c02_baseUrl + "message/uploadMessageInfo.json";				// 上传语音文件
		get_vocie_info_url = c02_baseUrl + "message/getMessageList.json";				// 从服务器拿语音列表
		setSleep_url = c02_baseUrl + "led/setSleep.json";							// 设置睡眠
		getWakeUpList_url = c02_baseUrl + "led/getWakeUpList.json";						// 获取唤醒列表
		getSleepList_url  = c02_baseUrl + "led/getSleepList.json";						// 获取睡眠列表
		setWakeUp_url     = c02_baseUrl + "led/setWakeUp.json"; 						// 设置唤醒
		delWakeUp_url     = c02_baseUrl + "led/delWakeUp.json";							// 删除唤醒
		delMessage_url    = c02_baseUrl + "message/delMessage.json"; 					// 删除语音
		modifyMessagePlayTime_url = c02_baseUrl + "message/modifyMessagePlayTime.json";	// 修改语音 播放模式和播放时间
		removeUserDeviceRelation_url = c02_baseUrl + "led/removeUserDeviceRelation.json";	// 从账户删除设备
		getSceneList_url = c02_baseUrl + "scene/getSceneList.json";					// 获取情景列表
		getDefaultSceneList_url = c02_baseUrl + "led/getSystemSceneList.json";			// 获取默认情景列表
		createScene_url = c02_baseUrl + "scene/createScene.json";						// 创建情景
		delScene_url = c02_baseUrl + "scene/delScene.json";								// 删除情景
		updateMacList_url = c02_baseUrl + "scene/updateMacList.json";
		getSetWakeupOnoff_url = c02_baseUrl + "led/setWakeupOnoff.json";
		getCustomerMusicList_url = c02_baseUrl + "led/getCustomerMusicList.json";
		uploadCustomerMusic_url = c02_baseUrl + "led/uploadCustomerMusic.json";
		// Rebuilding here discards any value set earlier through setRemoteLoginUrl.
		remote_login_url = c02_baseUrl + "customer/remoteLogin.json";
		getAppServerArea_url = c02_baseUrl + "location/getAppServerArea.json";
		setDeviceRouter_url = c02_baseUrl + "router/setDeviceRouter.json";
		getDeviceRouter_url = c02_baseUrl + "router/getDeviceRouter.json";
	}
	
	/**
	 * Rebuilds every URL derived from the user-center base, including the two verification-code
	 * URLs declared in the product group.
	 */
	private void setUcenterURL(String ucenter_baseUrl){
		register_url = ucenter_baseUrl + "app/customer/register.json";		// 注册帐号
		register_by_mobile_url = ucenter_baseUrl + "app/customer/registerByMobile.json";
		request_code_url = ucenter_baseUrl + "app/customer/sendAccountVerifyRequest.json";// 从服务器拿验证码
		check_code_url = ucenter_baseUrl + "app/customer/verifyRandomActivationCode.json";// 校验帐号、校验邮箱
		change_pwd_url = ucenter_baseUrl + "app/customer/updateUserPassword.json";		  // 重置密码
		feedback_url = ucenter_baseUrl + "app/common/feedback.json"; 						  // 反馈意见 
		unread_num_url = ucenter_baseUrl + "app/pushMessage/getUnreadMessage.json";		  // 获得未读的推送消息
		get_usermsg_url = ucenter_baseUrl + "app/pushMessage/getPushMessage.json"; 		  // 获得推送消息
		changeStatusToRead_url = ucenter_baseUrl + "app/pushMessage/changeStatusToRead.json";	// 修改消息状态
		get_firmware_update_path_url = ucenter_baseUrl + "searchFirmwareInfo.json";			// 获取固件更新路径
		getVerificationCodeByPhoneNumber_url = ucenter_baseUrl + "app/customer/getVerificationCodeByPhoneNumber.json";
		verifyVerificationCode_url = ucenter_baseUrl + "app/customer/verifyVerificationCode.json";
	}
	/**
	 * Ignores stored values and restores the built-in hosts and port, exactly as the field
	 * initializers did.
	 */
	public void resetBaseUrlDefault() {
		c02_baseUrl = SLConstants.HTTP + defaultC02ServerHost + defaultPort + "/" + SLConstants.PRODUCT_NAME + "/";
		ucenter_baseUrl = SLConstants.HTTP + defaultUserServerHost + defaultPort + "/user/";
		setC02URL(c02_baseUrl);
		setUcenterURL(ucenter_baseUrl);
	}

	/**
	 * Replaces only the remote login URL, which lets it point at a different server from the rest
	 * of the product base. The address must end in "/". The next product rebuild (setC02BaseUrl or
	 * either reset) overwrites it.
	 */
	public void setRemoteLoginUrl(String appServerAddr){
		remote_login_url = appServerAddr + "customer/remoteLogin.json";
	}

	/**
	 * Repeats the constructor's logic, re-reading storage at call time so that values saved since
	 * startup take effect.
	 */
	public void resetBaseUrlBefore(){
		String ucenter_base_ip = SLSpUtils.getInstance().getString("UCENTER_BASE_IP", "");
		String ucenter_port = SLSpUtils.getInstance().getString("UCENTER_PORT", "");
		String c02_base_ip = SLSpUtils.getInstance().getString("C02_BASE_IP", "");
		String c02_port = SLSpUtils.getInstance().getString("C02_PORT", "");
		SLLog.e(TAG, "xml: " + ucenter_base_ip);
		// As in the constructor, an empty user-center IP falls back to defaults for both bases.
		if (TextUtils.isEmpty(ucenter_base_ip)) {
			c02_baseUrl = SLConstants.HTTP + defaultC02ServerHost + defaultPort + "/" + SLConstants.PRODUCT_NAME + "/";
			ucenter_baseUrl = SLConstants.HTTP + defaultUserServerHost + defaultPort + "/user/";
		} else {
			c02_baseUrl = c02_base_ip + ":" + c02_port + "/c02br30/";
			ucenter_baseUrl = ucenter_base_ip + ":" + ucenter_port + "/user/";
		}
		setC02URL(c02_baseUrl);

		setUcenterURL(ucenter_baseUrl);
	}

	/**
	 * Pairs each named port with its number; getPort returns the value passed to the constant.
	 */
	private enum ServerPort {
		HTTP_PORT(8000),
		HTTPS_PORT(9000);

		/**
		 * The 8000 initializer is always replaced by the constructor argument.
		 */
		private int mPort = 8000;

		private ServerPort(int port) {
			this.mPort = port;
		}

		public int getPort() {
			return mPort;
		}
	}
}
