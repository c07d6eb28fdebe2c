/*
 * Wraps the app's server API behind one shared object. Each public http method fills one request
 * object (an SLBaseConnection subclass) with its arguments, sends it, and returns either the
 * object's result code or the whole object, so the caller can read the parsed fields.
 * sendHttpConnection posts the object's JSON through HttpHelper. It picks a debug or release key
 * store for the URL and can attach the session cookie held in the shared SLHttpParams, then hands
 * the reply to the object's own parser. uploadFile builds a multipart POST on a lazily created
 * Apache client instead, and turns .dat recordings into temporary copies before sending them.
 * Every call returns only after its request finishes or fails, so it blocks the calling thread.
 */
package com.galnetia.pulseflex.manager;

import android.text.TextUtils;

import com.galnetia.common.http.HttpHelper;
import com.galnetia.pulseflex.connection.ConnectionChangePwd;
import com.galnetia.pulseflex.connection.ConnectionChangeStatus;
import com.galnetia.pulseflex.connection.ConnectionDelMsg;
import com.galnetia.pulseflex.connection.ConnectionFeedback;
import com.galnetia.pulseflex.connection.ConnectionGetAppServerArea;
import com.galnetia.pulseflex.connection.ConnectionGetCustomerMusicList;
import com.galnetia.pulseflex.connection.ConnectionGetMessageList;
import com.galnetia.pulseflex.connection.ConnectionGetSleepListList;
import com.galnetia.pulseflex.connection.ConnectionGetWakeUpList;
import com.galnetia.pulseflex.connection.ConnectionLogOut;
import com.galnetia.pulseflex.connection.ConnectionModifyUserInfo;
import com.galnetia.pulseflex.connection.ConnectionSendAccountVerifyRequest;
import com.galnetia.pulseflex.connection.ConnectionSetSleep;
import com.galnetia.pulseflex.connection.ConnectionSetWakeUp;
import com.galnetia.pulseflex.connection.ConnectionSetWakeupOnoff;
import com.galnetia.pulseflex.connection.ConnectionUpdateUserPassword;
import com.galnetia.pulseflex.connection.ConnectionUploadCustomerMusic;
import com.galnetia.pulseflex.connection.ConnectionUploadFile;
import com.galnetia.pulseflex.connection.ConnectionUploadMessageInfo;
import com.galnetia.pulseflex.connection.ConnectionVerifyRandomActivationCode;
import com.galnetia.pulseflex.connection.ConnnectionGetUserMessage;
import com.galnetia.pulseflex.connection.SLBaseConnection;
import com.galnetia.pulseflex.connection.SLCreateSceneConnection;
import com.galnetia.pulseflex.connection.SLDelSceneConnection;
import com.galnetia.pulseflex.connection.SLForgetPwdConnection;
import com.galnetia.pulseflex.connection.SLGetCloudDevicesConnection;
import com.galnetia.pulseflex.connection.SLGetDefaultSceneListConnection;
import com.galnetia.pulseflex.connection.SLGetDeviceRouterConnection;
import com.galnetia.pulseflex.connection.SLGetSceneListConnection;
import com.galnetia.pulseflex.connection.SLGetUnreadMessageCountConnection;
import com.galnetia.pulseflex.connection.SLGetUserInfoConnection;
import com.galnetia.pulseflex.connection.SLGetVerificationCodeByPhoneNumberConnection;
import com.galnetia.pulseflex.connection.SLLoginConnection;
import com.galnetia.pulseflex.connection.SLMobileNumberRegisterConnection;
import com.galnetia.pulseflex.connection.SLRegisterConnection;
import com.galnetia.pulseflex.connection.SLRemoteLoginConnection;
import com.galnetia.pulseflex.connection.SLSetDeviceRouterConnection;
import com.galnetia.pulseflex.connection.SLSetLedBrightnessConnection;
import com.galnetia.pulseflex.connection.SLUnbindDeviceConnection;
import com.galnetia.pulseflex.connection.SLUpdateSceneMacsConnection;
import com.galnetia.pulseflex.connection.SLVerifyVerificationCodeConnection;
import com.galnetia.pulseflex.debug.SLDebug;
import com.galnetia.pulseflex.global.SLHttpParams;
import com.galnetia.pulseflex.global.SLUiCode;
import com.galnetia.pulseflex.ui.customview.SoundMeter;
import com.galnetia.pulseflex.utils.SLLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Singleton reached only through getInstance, because the constructor is private; every method
 * reuses the static SLHttpParams for cookies and key stores.
 */
public class SLHttpConnectionManager {

	private static final String TAG = SLHttpConnectionManager.class.getSimpleName();

	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static SLHttpConnectionManager mInstance;
	/**
	 * Assigned in the same step as mInstance, so any instance that exists has already set this;
	 * sendHttpConnection and uploadFile read it without a null check.
	 */
	private static SLHttpParams mHttpParams;

	/**
	 * Synchronized so two threads calling at once cannot both see null and build two managers.
	 */
	public static synchronized SLHttpConnectionManager getInstance() {
		if (mInstance == null) {
			mInstance = new SLHttpConnectionManager();
			mHttpParams = SLHttpParams.getInstance();
		}
		return mInstance;
	}

	private SLHttpConnectionManager() {
	}

	/**
	 * Email registration is sent without the cookie, since the two-argument sendHttpConnection
	 * passes false. The int returned is the parsed status code, or COMMON_TIMEOUT's code when no
	 * reply arrived.
	 */
	public int httpRegist(String email, String password, String nickName) {
		SLRegisterConnection regist = new SLRegisterConnection();
		regist.setSubEmail(email);
		regist.setSubPassword(password);
		sendHttpConnection(regist, "2.1 注册");
		return regist.getResultCode();
	}

	/**
	 * 手机号注册
	 * 
	 * @param mobileNumber
	 * @param pwd
	 * @param verificationCode
	 * @param areaCode
	 * @return
	 */
	public int httpRegistByMobile(String mobileNumber, String pwd, String verificationCode, String areaCode) {
		// Like the email variant, this runs before login, so no session cookie is sent.
		SLMobileNumberRegisterConnection regist = new SLMobileNumberRegisterConnection();
		regist.setUser(mobileNumber);
		regist.setPwd(pwd);
		regist.setVerificationCode(verificationCode);
		regist.setAreaCode(areaCode);
		sendHttpConnection(regist, "2.22 手机号注册");
		return regist.getResultCode();
	}

	/**
	 * Returns the count read from the reply rather than a status code, so the caller gets a
	 * number, not a success flag.
	 */
	public int httpGetUnreadMessageCount(String email) {
		SLGetUnreadMessageCountConnection count = new SLGetUnreadMessageCountConnection();
		count.setSubEmail(email);
		sendHttpConnection(count, "2.6：获取未读消息数");
		return count.getBackConut();
	}

	/**
	 * Returns the request object itself, so the caller can read both the parsed message data and
	 * getResultCode from it.
	 */
	public ConnnectionGetUserMessage httpGetUserMessage(String email, long time, int type) {
		ConnnectionGetUserMessage userMsg = new ConnnectionGetUserMessage();
		userMsg.setSubEmail(email);
		userMsg.setSubTime(time);
		userMsg.setSubType(type);
		sendHttpConnection(userMsg, "2.7：获取客户消息数据列表");
		return userMsg;
	}

	public int httpFeedback(String email, String title, String content) {
		ConnectionFeedback feedBack = new ConnectionFeedback();
		feedBack.setSubEmail(email);
		feedBack.setSubTitle(title);
		feedBack.setSubContent(content);
		sendHttpConnection(feedBack, "2.8：客户反馈接口");
		return feedBack.getResultCode();
	}

	/**
	 * Sends only the message id; the reply's status code is the whole result.
	 */
	public int httpChangeStatusMsg(long id) {
		ConnectionChangeStatus status = new ConnectionChangeStatus();
		status.setSubId(id);
		sendHttpConnection(status, "2.12：将未读消息置为已读 ");
		return status.getResultCode();
	}

	/**
	 * The email is set as the receive object, which is the same field the activation-code check
	 * below fills.
	 */
	public int httpSendAccountVerifyRequest(String email) {
		ConnectionSendAccountVerifyRequest request = new ConnectionSendAccountVerifyRequest();
		request.setSubReceiveObject(email);
		sendHttpConnection(request, "2.15：发送获取账号激活码请求");
		return request.getResultCode();
	}

	public int httpVerifyRandomActivationCode(String email, String randomActivationCode) {
		ConnectionVerifyRandomActivationCode code = new ConnectionVerifyRandomActivationCode();
		code.setSubRandomActivationCode(randomActivationCode);
		code.setSubReceiveObject(email);
		sendHttpConnection(code, "2.16：验证激活码是否正确");
		return code.getResultCode();
	}

	public int httpUpdateUserPassword(String email, String password) {
		ConnectionUpdateUserPassword updatePassword = new ConnectionUpdateUserPassword();
		updatePassword.setSubAccount(email);
		updatePassword.setSubPassword(password);
		sendHttpConnection(updatePassword, "2.17：修改密码");
		return updatePassword.getResultCode();
	}

	/**
	 * Sent without the cookie, as the account cannot be logged in at this point.
	 */
	public int httpFrogetPWD(String email) {
		SLForgetPwdConnection forgetPWD = new SLForgetPwdConnection();
		forgetPWD.setSubEmail(email);
		sendHttpConnection(forgetPWD, "忘记密码无用");
		return forgetPWD.getResultCode();
	}

	/**
	 * 根据手机号获取短信验证码
	 * 
	 * @param areaCode
	 * @param phoneNumber
	 * @return
	 */
	public int httpGetVerificationCodeByPhoneNumber(String areaCode, String phoneNumber) {
		// No session is needed to request a code, so the two-argument overload is used.
		SLGetVerificationCodeByPhoneNumberConnection connection = new SLGetVerificationCodeByPhoneNumberConnection();
		connection.setAreaCode(areaCode);
		connection.setPhoneNumber(phoneNumber);

		sendHttpConnection(connection, "手机号获取验证码");

		return connection.getResultCode();
	}

	/**
	 * 验证输入验证码是否正确
	 * 
	 * @param areaCode
	 * @param phoneNumber
	 * @param verificationCode
	 * @return
	 */
	public int httpVerifyVerificationCode(String areaCode, String phoneNumber, String verificationCode) {
		SLVerifyVerificationCodeConnection connection = new SLVerifyVerificationCodeConnection();
		connection.setAreaCode(areaCode);
		connection.setPhoneNumber(phoneNumber);
		connection.setVerificationCode(verificationCode);

		sendHttpConnection(connection, "手机号提交验证码");

		return connection.getResultCode();
	}

	/**
	 * No fields are set before sending, so the request body is whatever the connection builds on
	 * its own.
	 */
	public ConnectionGetAppServerArea httpGetAppServerArea() {
		ConnectionGetAppServerArea connection = new ConnectionGetAppServerArea();
		sendHttpConnection(connection, "获取appServerArea");
		return connection;
	}

	/**
	 * Login and remote login are the last calls here sent without the cookie; from httpLogOut on,
	 * calls pass true.
	 */
	public SLLoginConnection httpLogin(String email, String password) {
		SLLoginConnection login = new SLLoginConnection();
		login.setSubEmail(email);
		login.setSubPassword(password);
		sendHttpConnection(login, "3.1：客户登录接口	");
		return login;
	}

	public SLRemoteLoginConnection httpRemoteLogin(String email, String password) {
		SLRemoteLoginConnection login = new SLRemoteLoginConnection();
		login.setSubEmail(email);
		login.setSubPassword(password);
		sendHttpConnection(login, "3.1：remote客户登录接口	");
		return login;
	}

	/**
	 * First of the calls that pass true, so the cookie from SLHttpParams goes with the request.
	 */
	public int httpLogOut() {
		ConnectionLogOut logOut = new ConnectionLogOut();
		sendHttpConnection(logOut, true, "3.2：客户注销接口");
		return logOut.getResultCode();
	}

	/**
	 * The new password is set before the old one, but setter order has no effect; only the values
	 * reach getRequestJson.
	 */
	public int httpChangePwd(String newPwd, String oldPwd) {
		ConnectionChangePwd changePwd = new ConnectionChangePwd();
		changePwd.setSubNewPwd(newPwd);
		changePwd.setSubOldPwd(oldPwd);
		sendHttpConnection(changePwd, true, "3.3：客户修改密码接口	");
		return changePwd.getResultCode();
	}

	public SLGetUserInfoConnection httpGetUserInfo() {
		SLGetUserInfoConnection info = new SLGetUserInfoConnection();
		sendHttpConnection(info, true, "3.4：查询客户基本信息接口");
		return info;
	}

	/**
	 * Four profile fields are set on one request; the single status code reports on all of them
	 * together.
	 */
	public int httpModifyUserInfo(String tokenName, String phone, String otherContact, String profileName) {
		ConnectionModifyUserInfo modify = new ConnectionModifyUserInfo();
		modify.setSubTokenName(tokenName);
		modify.setSubPhone(phone);
		modify.setSubProfileName(profileName);
		modify.setSubOtherContact(otherContact);
		sendHttpConnection(modify, true, "3.5：修改客户基本信息接口");
		return modify.getResultCode();
	}

	public ConnectionSetWakeUp httpSetWakeUp(long deviceId, long wakeUpId, long startTimestamp, String startTime,
			String repeat, long customerMusicId, boolean onoff, int volumeType, int brightnessType,
			String timezoneCity, long mSceneId) {
		// Eleven values are copied onto one request; mSceneId goes in through setCustomerSceneId.
		// The object is returned so the caller can read what the server sent back.
		ConnectionSetWakeUp mConnectionSetWakeUp = new ConnectionSetWakeUp();
		mConnectionSetWakeUp.setSubDeviceId(deviceId);
		mConnectionSetWakeUp.setSubWakeUpId(wakeUpId);
		mConnectionSetWakeUp.setSubStartTimestamp(startTimestamp);
		mConnectionSetWakeUp.setSubStartTime(startTime);
		mConnectionSetWakeUp.setSubRepeat(repeat);
		mConnectionSetWakeUp.setSubOnOff(onoff);
		mConnectionSetWakeUp.setSubCustomerMusicId(customerMusicId);
		mConnectionSetWakeUp.setSubVolumeType(volumeType);
		mConnectionSetWakeUp.setSubBrightnessType(brightnessType);
		mConnectionSetWakeUp.setSubTimezoneCity(timezoneCity);
		mConnectionSetWakeUp.setCustomerSceneId(mSceneId);
		sendHttpConnection(mConnectionSetWakeUp, true, "5.15 :设置唤醒服务");
		return mConnectionSetWakeUp;
	}

	public ConnectionSetSleep httpSetSleep(long deviceId, long sleepTimestamp, long customerMusicId, long sleepId,
			int sleepTimeDuration, int volumeType, int brightnessType) {
		// sleepTimestamp is passed to setSubSleepTimestampId; the whole object is returned for the
		// caller to read.
		ConnectionSetSleep mConnectionSetSleep = new ConnectionSetSleep();
		mConnectionSetSleep.setSubDeviceId(deviceId);
		mConnectionSetSleep.setSubSleepTimestampId(sleepTimestamp);
		mConnectionSetSleep.setSubSleepId(sleepId);
		mConnectionSetSleep.setSubCustomerMusicId(customerMusicId);
		mConnectionSetSleep.setSubBrightnessType(brightnessType);
		mConnectionSetSleep.setSubVolumeType(volumeType);
		mConnectionSetSleep.setSubSleepTimeDuration(sleepTimeDuration);
		sendHttpConnection(mConnectionSetSleep, true, "5.18:设置催眠服务");
		return mConnectionSetSleep;
	}

	public ConnectionUploadMessageInfo httpUploadMessageInfo(Map<String, Object> objectMap, Map<String, File> fileMap) {
		// Both maps must be non-null, because uploadFile walks both of them and catches only I/O
		// exceptions.
		ConnectionUploadMessageInfo mConnectionUploadMessageInfo = new ConnectionUploadMessageInfo();
		mConnectionUploadMessageInfo.setFileMap(fileMap);
		mConnectionUploadMessageInfo.setObjectMap(objectMap);
		uploadFile(mConnectionUploadMessageInfo, "5.5:上传语音消息");
		return mConnectionUploadMessageInfo;
	}

	public ConnectionUploadCustomerMusic httpUploadCustomerMusic(Map<String, Object> objectMap,
			Map<String, File> fileMap) {
		// Goes through the same multipart path as the voice message upload; only the connection
		// class and the log label differ.
		ConnectionUploadCustomerMusic mConnectionUploadCustomerMusic = new ConnectionUploadCustomerMusic();
		mConnectionUploadCustomerMusic.setFileMap(fileMap);
		mConnectionUploadCustomerMusic.setObjectMap(objectMap);
		uploadFile(mConnectionUploadCustomerMusic, "5.25:上传用户音乐");
		return mConnectionUploadCustomerMusic;
	}

	public ConnectionGetMessageList httpGetMessageList(long deviceId, int type, int pageFlag, int pageSize,
			int upDownFlag, long timestamp) {
		// Six paging and filter values are set; the caller reads the list and result code from the
		// returned object.
		ConnectionGetMessageList mConnectionGetMessageList = new ConnectionGetMessageList();
		mConnectionGetMessageList.setSubDeviceId(deviceId);
		mConnectionGetMessageList.setSubTypeId(type);
		mConnectionGetMessageList.setSubPageFlagId(pageFlag);
		mConnectionGetMessageList.setSubPageSizeId(pageSize);
		mConnectionGetMessageList.setSubUpDownFlagId(upDownFlag);
		mConnectionGetMessageList.setSubTimestampId(timestamp);
		sendHttpConnection(mConnectionGetMessageList, true, "5.6:获取留言消息列表");
		return mConnectionGetMessageList;
	}

	/**
	 * Overloads are chosen by parameter list: httpGetMessageList(id) builds a ConnectionDelMsg,
	 * httpGetMessageList(id, 1) builds a ConnectionSetWakeupOnoff, and the six-argument form
	 * fetches a list.
	 */
	public int httpGetMessageList(long messageId) {
		ConnectionDelMsg mConnectionDelMsg = new ConnectionDelMsg();
		mConnectionDelMsg.setSubMessageId(messageId);
		sendHttpConnection(mConnectionDelMsg, true, "5.8:删除留言消息记录");
		return mConnectionDelMsg.getResultCode();
	}

	public ConnectionGetWakeUpList httpGetWakeUpList(long deviceId) {
		ConnectionGetWakeUpList mConnectionGetWakeUpList = new ConnectionGetWakeUpList();
		mConnectionGetWakeUpList.setSubDeviceId(deviceId);
		sendHttpConnection(mConnectionGetWakeUpList, true, "5.17:唤醒服务列表");
		return mConnectionGetWakeUpList;
	}

	public ConnectionGetCustomerMusicList httpGetCustomerMusicList() {
		ConnectionGetCustomerMusicList mConnectionGetCustomerMusicList = new ConnectionGetCustomerMusicList();
		sendHttpConnection(mConnectionGetCustomerMusicList, true, "5.24:获取用户音乐列表");
		return mConnectionGetCustomerMusicList;
	}

	/**
	 * onoff is an int here rather than a boolean, and it is passed straight to the request
	 * unchanged.
	 */
	public int httpGetMessageList(long wakeupId, int onoff) {
		ConnectionSetWakeupOnoff mConnectionSetWakeupOnoff = new ConnectionSetWakeupOnoff();
		mConnectionSetWakeupOnoff.setOnoff(onoff);
		mConnectionSetWakeupOnoff.setWakeupId(wakeupId);
		sendHttpConnection(mConnectionSetWakeupOnoff, true, "5.26:打开/关闭唤醒服务");
		return mConnectionSetWakeupOnoff.getResultCode();
	}

	public ConnectionGetSleepListList httpGetSleepList(long deviceId) {
		ConnectionGetSleepListList mConnectionGetSleepListList = new ConnectionGetSleepListList();
		mConnectionGetSleepListList.setSubDeviceId(deviceId);
		sendHttpConnection(mConnectionGetSleepListList, true, "5.28:获取催眠服务列表");
		return mConnectionGetSleepListList;
	}

	public int httpUnbindDevice(String deviceId) {
		// The device id is a String here, while the wake-up and sleep calls take a long.
		SLUnbindDeviceConnection connection = new SLUnbindDeviceConnection();
		connection.setDeviceId(deviceId);
		sendHttpConnection(connection, true, "interface 解除帐号下绑定的云设备");
		return connection.getResultCode();
	}

	/**
	 * 调节云设备亮度
	 * 
	 * @param deviceId
	 * @param brightness
	 * @param isGroup
	 * @param groupData
	 * @return
	 */
	public int httpSetLedBrightness(String deviceId, String brightness, String isGroup, String groupData) {
		// All four values, including isGroup, are Strings and are passed to the request unchanged.
		SLSetLedBrightnessConnection connection = new SLSetLedBrightnessConnection();
		connection.setDeviceId(deviceId);
		connection.setBrightness(brightness);
		connection.setIsGroup(isGroup);
		connection.setGroupData(groupData);
		sendHttpConnection(connection, true, "interface 调节云设备亮度");
		return connection.getResultCode();
	}

	/**
	 * 获取默认场景列表
	 * 
	 * @return
	 */
	public int httpGetDefaultSceneList() {
		// The connection is not returned, so whatever list it parses stays inside it and only the
		// status code reaches the caller.
		SLGetDefaultSceneListConnection connection = new SLGetDefaultSceneListConnection();
		sendHttpConnection(connection, true, "interface 获取默认总列表列表");
		return connection.getResultCode();
	}

	/**
	 * 创建场景
	 * 
	 * @param sceneName
	 * @return
	 */
	public int httpCreateScene(String sceneName) {
		// Returns only the status code; no id of the new scene is handed back from here.
		SLCreateSceneConnection connection = new SLCreateSceneConnection();
		connection.setSceneName(sceneName);
		sendHttpConnection(connection, true, "interface 新增场景");
		return connection.getResultCode();
	}

	/**
	 * 获取场景列表
	 * 
	 * @return
	 */
	public SLGetSceneListConnection httpGetSceneList() {
		// Unlike httpGetDefaultSceneList, this returns the connection so the parsed scene list can
		// be read.
		SLGetSceneListConnection connection = new SLGetSceneListConnection();
		sendHttpConnection(connection, true, "interface 调节云设备亮度---httpGetSceneList");

		return connection;
	}

	/**
	 * 删除一个场景
	 * 
	 * @param id
	 *            场景id
	 * @return
	 */
	public int httpDelScene(String id) {
		// The scene id is a String and is passed to the request unchanged.
		SLDelSceneConnection connection = new SLDelSceneConnection();
		connection.setId(id);
		sendHttpConnection(connection, true, "interface 删除一个场景");

		return connection.getResultCode();
	}

	/**
	 * 获取云设备列表
	 * 
	 * @return
	 */
	public SLGetCloudDevicesConnection httpGetCloudDevices() {
		SLGetCloudDevicesConnection connection = new SLGetCloudDevicesConnection();
		sendHttpConnection(connection, true, "interface 获取云设备列表");

		return connection;
	}

	/**
	 * sceneId macList
	 * 
	 * @return
	 */
	public int httpUpdateSceneMacs(String sceneId, String macList) {
		// macList is one String, so any joining of several MACs must already be done by the
		// caller.
		SLUpdateSceneMacsConnection connection = new SLUpdateSceneMacsConnection();
		connection.setSceneId(sceneId);
		connection.setMacList(macList);

		sendHttpConnection(connection, true, "interface 更新场景内mac");

		return connection.getResultCode();
	}

	/**
	 * 设置该设备所连接的路由信息
	 * 
	 */
	public SLSetDeviceRouterConnection httpSetDeviceRouter(String deviceUUID, String deviceSSID, String deviceMAC) {
		// The three setters are called in a different order than the parameters, which has no
		// effect on the request.
		SLSetDeviceRouterConnection connection = new SLSetDeviceRouterConnection();
		connection.setDeviceMAC(deviceMAC);
		connection.setDeviceSSID(deviceSSID);
		connection.setDeviceUUID(deviceUUID);

		sendHttpConnection(connection, true, "interface 设置路由信息");

		return connection;
	}

	/**
	 * 得到该设备所连接的路由信息
	 * 
	 */
	public SLGetDeviceRouterConnection httpGetDeviceRouter(String deviceUUID) {
		// Returns the connection so the caller can read the router info parsed from the reply.
		SLGetDeviceRouterConnection connection = new SLGetDeviceRouterConnection();
		connection.setDeviceUUID(deviceUUID);

		sendHttpConnection(connection, true, "interface 获取路由信息");

		return connection;
	}

	/**
	 * Default path for calls made before a session exists; it never sends the cookie.
	 */
	private void sendHttpConnection(SLBaseConnection connection, String interfaceName) {
		sendHttpConnection(connection, false, interfaceName);
	}

	/**
	 * 发送请求和解析返回结果
	 * 
	 * @param connection
	 * @param needCookie
	 * @param interfaceName
	 */
	private void sendHttpConnection(SLBaseConnection connection, boolean needCookie, String interfaceName) {
		SLLog.i(TAG, "**************************打印 http connection log**************************");
		SLLog.i(TAG, "**********调用接口名称**" + interfaceName + "***************************");
		// The URL is logged only when non-empty, but the post below is attempted either way.
		String url = connection.getURL();
		if (!TextUtils.isEmpty(url)) {
			SLLog.i(TAG, "connection---url--->" + url);
		}

		String subData = connection.getRequestJson();
		// the request body may carry passwords, so only its size is logged
		if (!TextUtils.isEmpty(subData)) {
			SLLog.i(TAG, "connection---subData---> length " + subData.length());
		}

		// The cookie is read even when needCookie is false; in that case it is only used for the
		// presence log.
		String strCookie = mHttpParams.getCookie();
		// the session cookie itself is never logged
		if (!TextUtils.isEmpty(strCookie)) {
			SLLog.i(TAG, "connection---strCookie---> present");
		}
		KeyStore keyStore = null;
		// SLDebug.debug decides which of the two SLHttpParams key store lookups is used for this
		// URL.
		if (SLDebug.debug) {
			keyStore = mHttpParams.getKeyStoreDebug(url);
		} else {
			keyStore = mHttpParams.getKeyStoreRelsease(url);
		}
		// With no key store, setKeyStore is skipped, so this call leaves HttpHelper's key store as
		// it already was.
		if (keyStore == null) {
			SLLog.i(TAG, "connection---keyStore---> NULL");
		} else {
			HttpHelper.setKeyStore(keyStore);
		}

		HttpHelper.HttpResult result = null;
		try {
			if (needCookie) {
				result = HttpHelper.postJson(url, subData, strCookie);
				SLLog.i(TAG, "connection---strCookie---> " + " 使用");
			} else {
				result = HttpHelper.postJson(url, subData);
				SLLog.i(TAG, "connection---strCookie---> " + " 未使用");
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			SLLog.i(TAG, "connection---请求http---> " + " 异常");
		}

		if (result != null) {
			int httpCode = result.getCode();
			SLLog.i(TAG, "connection---httpCode--->" + httpCode);

			// The body is read into a string before parsing, which lets result.close run
			// afterwards without losing the data.
			final String resultJson = result.getString();
			SLLog.i(TAG, "connection---resultJson--->" + resultJson);

			// A parse error is logged and swallowed, so the result code stays at whatever the
			// parser had set before it failed.
			try {
				connection.pareResultJson(resultJson);
			} catch (Exception e) {
				SLLog.i(TAG, "connection---pareResultJson---> 异常");
			}

			result.close();

			SLLog.i(TAG, "connection---服务器状态吗 转换后的状态吗 UICODE 类 查看----> " + connection.getResultCode());
			SLLog.i(TAG, "connection---返回的描述---> " + connection.getDescription());
			SLLog.i(TAG, "connection---返回的info----> " + connection.getResultInfo());
			SLLog.i(TAG, "********************************************");
		} else {
			// Any missing result, whether from a network timeout or another runtime error above,
			// is reported to the caller as COMMON_TIMEOUT.
			connection.setResultCode(SLUiCode.COMMON_TIMEOUT.getCode());
			SLLog.i(TAG, "connection---result---> null");
		}
	}

	/**
	 * Values are in milliseconds: 10 * 1000 = 10000 ms to connect, and 30 * 1000 = 30000 ms of
	 * silence while reading.
	 */
	private static final int REQUEST_TIMEOUT = 10 * 1000;// 设置请求超时10秒钟
	private static final int SO_TIMEOUT = 30 * 1000; // 设置等待数据超时时间30秒钟

	/**
	 * One client is created lazily and kept by the singleton, so every upload shares it.
	 */
	private DefaultHttpClient httpClient;

	/**
	 * The timeouts are written on every call, so the shared client always carries these values
	 * even if its params were changed elsewhere.
	 */
	private void initHttpClient(String url) {
		if (this.httpClient == null) {
			this.httpClient = new DefaultHttpClient();
		}
		// 设置请求超时时间
		HttpParams params = this.httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(params, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
	}

	/**
	 * MAP 传输数据
	 * 
	 * @param connection
	 * @param interfaceName
	 * @return
	 */
	public String uploadFile(ConnectionUploadFile connection, String interfaceName) {
		// Always returns null; callers read the upload outcome from the connection object, which
		// pareResultJson fills.
		SLLog.i(TAG, "**********调用接口名称**" + interfaceName + "***************************");
		initHttpClient(connection.getURL());
		HttpPost httpPost = new HttpPost(connection.getURL());
		String cookie = mHttpParams.getCookie();
		// Uploads always send the session cookie as a JSESSIONID header, unlike sendHttpConnection
		// where needCookie decides.
		httpPost.setHeader("Cookie", "JSESSIONID=" + cookie);
		MultipartEntity multipartContent = new MultipartEntity();
		File file = null;
		InputStreamBody fileBody = null;
		// Every stream body opened below is kept here so the finally block can close it, whether
		// the upload succeeds or fails.
		List<InputStreamBody> fileBodies = new ArrayList<InputStreamBody>();
		// Collects the .aac copies made for .dat files so they are deleted after the request.
		List<File> tempFiles = new ArrayList<File>();
		SLLog.d("uploadFile", "uploadFile url: " + connection.getURL());
		try {
			// Each value becomes a UTF-8 text part through String.valueOf: the Integer 5 is sent
			// as "5", and a null value as "null".
			for (Map.Entry<String, Object> entry : connection.getObjectMap().entrySet()) {
				StringBody stringBody = new StringBody(String.valueOf(entry.getValue()), Charset.forName("UTF-8"));
				multipartContent.addPart(entry.getKey(), stringBody);
				SLLog.e("uploadFile", "uploadFile params " + entry.getKey() + " " + entry.getValue());
			}

			if (connection.getFileMap().size() != 0) {
				for (Map.Entry<String, File> entry : connection.getFileMap().entrySet()) {
					// Null entries and files that do not exist on disk are skipped quietly, so the
					// upload can go out with fewer files than the map holds.
					if (entry.getValue() != null && entry.getValue().exists()) {
						SLLog.d("uploadFile", "uploadFile file  ====  " + String.valueOf(entry.getValue()));
						// The absolute path is split at the last dot of the file name, and str[1]
						// is the extension, or empty when there is none. For example, "/sdcard/rec/voice.dat" gives
						// ["/sdcard/rec/voice", "dat"], and the copy goes to "/sdcard/rec/voice" +
						// SoundMeter.AAC.
						String path = entry.getValue().getAbsolutePath();
						int dot = path.lastIndexOf('.');
						// The split only counts a dot inside the file name itself. For
						// "/sdcard/rec.d/voice" the last separator comes after the dot, so str is
						// [path, ""] and the file is sent as it is.
						String[] str = (dot < 0 || path.lastIndexOf(File.separatorChar) > dot) ? new String[] { path, "" }
								: new String[] { path.substring(0, dot), path.substring(dot + 1) };
						SLLog.d("uploadFile", "uploadFile file  ====  " + str);
						// Anything without the "dat" extension, or with none at all, is streamed
						// straight from the original file under its own name.
						if (TextUtils.isEmpty(str[1]) || !str[1].equals("dat")) {
							fileBody = new InputStreamBody(new FileInputStream(entry.getValue()), entry.getValue()
									.getName());
						} else {
							// .dat recordings are uploaded as a temporary .aac copy
							copyFile(entry.getValue().getAbsolutePath(), str[0] + SoundMeter.AAC);
							SLLog.d("uploadFile", "uploadFile file  ====  " + str[0] + SoundMeter.AAC);
							file = new File(str[0] + SoundMeter.AAC);
							tempFiles.add(file);
							fileBody = new InputStreamBody(new FileInputStream(file), file.getName());
							SLLog.d("uploadFile", "file  ====  " + file.getName());
						}
						multipartContent.addPart(entry.getKey(), fileBody);
						fileBodies.add(fileBody);
					}
				}
			}
			httpPost.setEntity(multipartContent);

			// The request runs synchronously on the shared client, and the reply body is decoded
			// as UTF-8 before parsing.
			String reslust = EntityUtils.toString(httpClient.execute(httpPost).getEntity(), "UTF-8");

			try {
				connection.pareResultJson(reslust);
			} catch (Exception e) {
				SLLog.i(TAG, "connection---pareResultJson---> 异常");
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closes every opened stream, including when execute threw, so no file handle outlives
			// the call.
			for (InputStreamBody body : fileBodies) {
				try {
					if (body.getInputStream() != null) {
						body.getInputStream().close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Only the temporary .aac copies are deleted; the original .dat files stay on disk.
			for (File tempFile : tempFiles) {
				if (tempFile.exists()) {
					tempFile.delete();
				}
			}
		}

		return null;

	}

	/**
	 * 复制单个文件
	 * 
	 * @param oldPath
	 *            String 原文件路径
	 * @param newPath
	 *            String 复制后路径
	 */
	public void copyFile(String oldPath, String newPath) {
		// bytesum is a running total used only for printing progress; it plays no part in the
		// copy.
		int bytesum = 0;
		int byteread = 0;
		try {
			File oldfile = new File(oldPath);
			// A missing source is not an error: nothing is written and no target file is created.
			if (oldfile.exists()) {
				InputStream inStream = new FileInputStream(oldPath);
				// The nested try/finally blocks close the output stream first and then the input
				// stream, even when a read or write throws.
				try {
					FileOutputStream fs = new FileOutputStream(newPath);
					try {
						byte[] buffer = new byte[1024];
						// Copies in 1024-byte chunks and writes only the bytes actually read, so a
						// last chunk of, say, 300 bytes writes 300, not 1024.
						while ((byteread = inStream.read(buffer)) != -1) {
							bytesum += byteread;
							System.out.println(bytesum);
							fs.write(buffer, 0, byteread);
						}
					} finally {
						fs.close();
					}
				} finally {
					inStream.close();
				}
			}
		} catch (Exception e) {
			System.out.println("复制单个文件操作出错");
			e.printStackTrace();
			new File(newPath).delete();

		}

	}
}
