/*
 * Signs the user in, then loads the user profile, the cloud device list and the scene list in
 * sequence before opening the next screen. login validates the input and starts SLLoginTask, and
 * each callback starts the next task: onLogInFinish, optionally onRemoteLogInFinish, then
 * onGetUserInfoFinish, onGetCloudDeviceFinish and onGetSceneList. The email and password fields
 * carry the input from login to the callbacks that save it in preferences. When a step fails with
 * any code other than UCENTER_TWO, the main screen still opens if cached USERINFO_JSON and
 * SCENE_INFO exist; otherwise the stored COOKING session is blanked.
 */
package com.galnetia.pulseflex.ui.activity;

import android.content.Intent;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galnetia.common.manager.NetManager;
import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.SLPulseFlexApp;
import com.galnetia.pulseflex.debug.SLPulseFlexAppConfig;
import com.galnetia.pulseflex.global.SLUiCode;
import com.galnetia.pulseflex.global.SLWebUrl;
import com.galnetia.pulseflex.info.SLSceneInfo;
import com.galnetia.pulseflex.info.SLUserInfo;
import com.galnetia.pulseflex.manager.SLDeviceManager;
import com.galnetia.pulseflex.models.SLCloudDevice;
import com.galnetia.pulseflex.task.SLGetCloudDeviceListTask;
import com.galnetia.pulseflex.task.SLGetSceneListTask;
import com.galnetia.pulseflex.task.SLGetUserInfoTask;
import com.galnetia.pulseflex.task.SLLoginTask;
import com.galnetia.pulseflex.task.SLRemoteLoginTask;
import com.galnetia.pulseflex.utils.SLCommonUtility;
import com.galnetia.pulseflex.utils.SLLog;
import com.galnetia.pulseflex.utils.SLSpUtils;
import com.galnetia.pulseflex.utils.SLTools;

import java.util.ArrayList;

/**
 * @ClassName: SLLoginActivity
 * @Description: 用户登录
 */
public class SLLoginActivity extends SLBaseActivity implements View.OnClickListener, SLLoginTask.LoginListener, SLGetUserInfoTask.GetUserInfoListener, SLGetSceneListTask.GetSceneListListener ,
	SLGetCloudDeviceListTask.GetCloudDeviceListListener, SLRemoteLoginTask.RemoteLoginListener{
	private static final String TAG = SLLoginActivity.class.getSimpleName();

	private ImageView mIv_logo;
	private EditText mEt_email;
	private EditText mEt_password;
	private Button mBt_login;
	private TextView mTv_register;
	private ImageView mIv_cancelIcon;
	private TextView mTv_forgetPwd;
	/**
	 * Set by login() and read by onLogInFinish and onRemoteLogInFinish, which save them on
	 * success.
	 */
	private String email;
	private String password;
	private SLSpUtils mSpUtils;
	
	// 配置文件存在时，长按logo可进入切换服务器地址的页面
	private final boolean isLongClick = SLPulseFlexAppConfig.getInstance().isConfigFileExists();

	@Override
	protected void onInit() {
		mSpUtils = SLSpUtils.getInstance();
	}

	@Override
	protected void onLoadData() {

	}

	@Override
	protected void onRefreshView() {
		// Toggles the progress dialog: it is shown when hidden and dismissed when showing. login
		// calls refreshViewSafe when the request starts, and each end of the callback chain calls
		// it once more.
		if (mProgressDilag != null && mProgressDilag.isShowing()) {
			dismissProgressDialog();
		} else {
			showProgressDialog("");
		}
	}

	@Override
	protected void onTitleBarBtnClick(View v, SLTitleBarConfig.TitleBtnClickState clickState) {

	}

	@Override
	protected SLTitleBarConfig getTitleBarConfig() {// 设置控制标题栏的参数
		SLTitleBarConfig config = new SLTitleBarConfig();
		// setShowTitleBar returns the config, which is kept here; this screen has no title bar.
		config = config.setShowTitleBar(false);
		return config;
	}

	@Override
	protected View onCreateSubActivityView(
			LayoutInflater layoutInflater) {
		View contentView = View.inflate(this,	R.layout.activity_login, null);

		mEt_email = (EditText) contentView
				.findViewById(R.id.et_activityLoginEditEmail);
		mEt_password = (EditText) contentView
				.findViewById(R.id.et_activityLoginEditPasswrod);

		mBt_login = (Button) contentView
				.findViewById(R.id.btn_activityLoginBtLogin);

		mTv_register = (TextView) contentView
				.findViewById(R.id.tv_activityLoginRegist);

		mIv_cancelIcon = (ImageView) contentView
				.findViewById(R.id.iv_activityLoginCancelIcon);

		mTv_forgetPwd = (TextView) contentView
				.findViewById(R.id.tv_activityLoginForgetPassword);
		
		mIv_logo = (ImageView) contentView.findViewById(R.id.iv_logo);

		// isLongClick is fixed when the activity is constructed, so the long-press entry exists
		// only if the config file was present then.
		if (isLongClick) {
			mIv_logo.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					Intent intent = new Intent(SLLoginActivity.this,SLCutoverIpActivity.class);
					startActivity(intent);
					// Returning false leaves the long click unconsumed.
					return false;
				}
			});
		}
	
		// 强制过滤中文
		mEt_password.setFilters(new InputFilter[] { new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start,
					int end, Spanned dest, int dstart, int dend) {
				// Returning an empty string drops the whole inserted chunk when SLTools.isCN
				// reports true for it. Otherwise the source is kept unchanged.
				String tmp = source.toString();
				if (SLTools.isCN(tmp)) {
					return "";
				}
				return source;
			}
		} });
		
		if (SLPulseFlexApp.getInstance().isChinaRegion()) {
			mEt_email.setHint(R.string.ActivityLoginHintEmail_cn);
		}
		
		// 设置初始值
		String email = mSpUtils.getString("EMAIL", "");
		// Prefills the last saved login email, which is empty on first run, and places the cursor
		// at its end.
		mEt_email.setText(email);
		mEt_email.setSelection(email.length());

		mBt_login.setOnClickListener(this);
		mTv_register.setOnClickListener(this);
		mIv_cancelIcon.setOnClickListener(this);
		mTv_forgetPwd.setOnClickListener(this);
				
		return contentView;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tv_activityLoginForgetPassword:
			// 跳转到重置密码的界面
			Intent intent = new Intent(SLLoginActivity.this, SLResetPwd1Activity.class);
			startActivity(intent);
			break;

		// Registration finishes this screen, while the forgot-password path above leaves it on the
		// back stack.
		case R.id.tv_activityLoginRegist:
			// 跳转到注册页面(根据不同的地区跳转到不同的activity)
			if (SLPulseFlexApp.getInstance().isChinaRegion()) {
				jumpActivityFinishSelf(SLRegister2Activity.class);
			} else {
				jumpActivityFinishSelf(SLRegisterActivity.class);
			}
			
			
			break;
		case R.id.iv_activityLoginCancelIcon://清除输入框里面的内容小图标。
			mEt_email.setText("");
			break;

		case R.id.btn_activityLoginBtLogin://登陆按钮
			login();
			break;
		default:
			break;
		}
	}

	/** 结束掉当前页面并且跳转到目标页面 */
	private void jumpActivityFinishSelf(Class<?> cls) {
		Intent intent = new Intent(SLLoginActivity.this, cls);
		startActivity(intent);
		finish();

	}
	

	/**
	 * 判断是否是正确的邮箱
	 */
	private boolean isValidEmail(String email) {
		boolean isValid = false;
		// matches() requires the whole string to fit the pattern. login trims the input before
		// calling this.
		isValid = android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
		return isValid;
	}

	/**
	 * 判断是否是正确的手机号码
	 */
	private boolean isValidPhoneNumber(String phoneNumber) {
		boolean isValid = false;
		isValid = android.util.Patterns.PHONE.matcher(phoneNumber).matches();
		return isValid;
	}

	/**
	 * Runs after SLLoginTask. When gret is 100, the same email and password are sent through
	 * SLRemoteLoginTask and its result arrives in onRemoteLogInFinish. Any other success saves
	 * email, password and session id under EMAIL, FILED_PASSWORD and COOKING, then continues with
	 * getUserInfo.
	 */
	@Override
	public void onLogInFinish(boolean success, String backHeadImgUrl,String backName, String backSessionId, String ucenterServerAddr,String appServerAddr, int backCode, int gret) {
		if (success) {
			if (gret == 100) {
				// 需要到返回的服务器地址重新登录
				SLWebUrl.getInstance().setRemoteLoginUrl(appServerAddr);
				SLRemoteLoginTask request = new SLRemoteLoginTask();
				request.setEmail(email);
				request.setPassword(password);
				request.setListener(SLLoginActivity.this);
				request.executeLongTask();
			} else {
				mSpUtils.putString("EMAIL", email);
				mSpUtils.putString("FILED_PASSWORD", password);
				mSpUtils.putString("COOKING", backSessionId);
				getUserInfo();
			}
		} else {
			SLLog.e(TAG, "login failed!!!!");
			refreshViewSafe();
			//登录失败
			if (backCode == SLUiCode.UCENTER_TWO.getCode()) {//登录失败，账号或密码错误
				String message = getString(R.string.message_username_or_pwd_error);
				SLCommonUtility.showAlertDialogWithOkSafe(this, message);
			} else {
				// Fallback for any other failure: with both cached USERINFO_JSON and SCENE_INFO
				// present, the main screen opens on cached data; otherwise COOKING is blanked. The
				// three later callbacks repeat this pattern.
				showToastSafe(R.string.toast_server_busy,Toast.LENGTH_SHORT);
				if (!TextUtils.isEmpty(mSpUtils.getString("USERINFO_JSON", ""))
						&& !TextUtils.isEmpty(mSpUtils.getString("SCENE_INFO", ""))) {
					jumpActivityFinishSelf(SLMainActivity.class);
				} else {
					mSpUtils.putString("COOKING", "");
				}
			}
		}
	}

	/**
	 * Second step of the chain. Its result arrives in onGetUserInfoFinish.
	 */
	private void getUserInfo() {
		SLGetUserInfoTask request = new SLGetUserInfoTask();
		request.setListener(SLLoginActivity.this);
		request.executeLongTask();
	}

	@Override
	public void onGetUserInfoFinish(boolean success, int backCode,
			SLUserInfo userInfo) {
		if (success) {
			getCloudDevices();
		} else {
			refreshViewSafe();
			SLLog.e(TAG, "getUserInfo failed!!!!");
			showToastSafe(R.string.toast_server_busy,Toast.LENGTH_SHORT);
			if (!TextUtils.isEmpty(mSpUtils.getString("USERINFO_JSON", ""))
					&& !TextUtils.isEmpty(mSpUtils.getString("SCENE_INFO", ""))) {
				jumpActivityFinishSelf(SLMainActivity.class);
			} else {
				mSpUtils.putString("COOKING", "");
			}
		}
	}
	
	/**
	 * 获取cloudDevices
	 */
	private void getCloudDevices() {
		SLGetCloudDeviceListTask request = new SLGetCloudDeviceListTask();
		request.setListener(SLLoginActivity.this);
		request.executeLongTask();
	}

	@Override
	public void onGetCloudDeviceFinish(boolean success, int backCode,
			ArrayList<SLCloudDevice> backCloudDevices) {
		if (success) {
			// The device list is stored in the shared SLDeviceManager before scenes are requested.
			SLDeviceManager.getInstance().setCloudDevices(backCloudDevices);
			getSceneList();
		} else {
			refreshViewSafe();
			SLLog.e(TAG, "getCloudDevices failed!!!!");
			showToastSafe(R.string.toast_server_busy, Toast.LENGTH_SHORT);
			if (!TextUtils.isEmpty(mSpUtils.getString("USERINFO_JSON", ""))
					&& !TextUtils.isEmpty(mSpUtils
							.getString("SCENE_INFO", ""))) {
				jumpActivityFinishSelf(SLMainActivity.class);
			} else {
				mSpUtils.putString("COOKING", "");
			}
		}
	}

	/**
	 * 获取场景集合
	 */
	private void getSceneList() {
		SLGetSceneListTask request = new SLGetSceneListTask();
		request.setListener(SLLoginActivity.this);
		request.executeLongTask();
	}

	@Override
	public void onGetSceneList(boolean success, int backCode,
			ArrayList<SLSceneInfo> scenesInfo) {
		// Called before branching because this callback ends the chain on both success and
		// failure.
		refreshViewSafe();
		if (success) {
			SLDeviceManager.getInstance().setScenesInfo(scenesInfo);	
			// Checks the manager's scenes after storing scenesInfo. With none, the user is sent to
			// choose a first scene with isFromRegisterOrLogin set, and this screen finishes.
			if (SLDeviceManager.getInstance().getScenes().size() == 0) {
				Intent intent = new Intent(SLLoginActivity.this,SLAddSceneChoseSceneActivity.class);
				intent.putExtra("isFromRegisterOrLogin", true);
				startActivity(intent);
				finish();
			} else {
				jumpActivityFinishSelf(SLMainActivity.class);
			}
		} else {
			SLLog.e(TAG, "getSceneList failed!!!!");
			showToastSafe(R.string.toast_server_busy, Toast.LENGTH_SHORT);
			if (!TextUtils.isEmpty(mSpUtils.getString("USERINFO_JSON", ""))
					&& !TextUtils.isEmpty(mSpUtils
							.getString("SCENE_INFO", ""))) {
				jumpActivityFinishSelf(SLMainActivity.class);
			} else {
				mSpUtils.putString("COOKING", "");
			}
		}
	}

	@Override
	public void onRemoteLogInFinish(boolean success, String backHeadImgUrl,
			String backName, String backSessionId, String ucenterServerAddr,
			String appServerAddr, int backCode) {
		// Unlike the first login, success here also switches the user-center and C02 base URLs to
		// the addresses the server returned, before the rest of the chain runs.
		if (success) {
			mSpUtils.putString("EMAIL", email);
			mSpUtils.putString("FILED_PASSWORD", password);
			mSpUtils.putString("COOKING", backSessionId);
			SLWebUrl.getInstance().setUcenterBaseUrl(ucenterServerAddr);
			SLWebUrl.getInstance().setC02BaseUrl(appServerAddr);
			getUserInfo();
		} else {
			SLLog.e(TAG, "remote login failed!!!!");
			refreshViewSafe();
			//登录失败
			if (backCode == SLUiCode.UCENTER_TWO.getCode()) {//登录失败，账号或密码错误
				String message = getString(R.string.message_username_or_pwd_error);
				SLCommonUtility.showAlertDialogWithOkSafe(this, message);
			} else {
				showToastSafe(R.string.toast_server_busy,Toast.LENGTH_SHORT);
				if (!TextUtils.isEmpty(mSpUtils.getString("USERINFO_JSON", ""))
						&& !TextUtils.isEmpty(mSpUtils.getString("SCENE_INFO", ""))) {
					jumpActivityFinishSelf(SLMainActivity.class);
				} else {
					mSpUtils.putString("COOKING", "");
				}
			}
		}
	}

	/**
	 * An empty email or password does nothing. An invalid entry shows a dialog, and break matched
	 * skips sending. In the China region either an email or a phone number passes; elsewhere only
	 * an email passes.
	 */
	private void login() {
		email = mEt_email.getText().toString().trim();
		password = mEt_password.getText().toString().trim();
		
		matched:
		if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {
			if (SLPulseFlexApp.getInstance().isChinaRegion()) {
				if (!isValidEmail(email) && !(isValidPhoneNumber(email))) {
					String msg = getString(R.string.info_input_valid_email_cn);
					SLCommonUtility.showAlertDialogWithOkSafe(SLLoginActivity.this, msg);
					break matched;
				}
			} else if (!isValidEmail(email)) {
				String msg = getString(R.string.info_input_valid_email);
				SLCommonUtility.showAlertDialogWithOkSafe(SLLoginActivity.this, msg);
				break matched;
			}
			
			if (NetManager.getInstance().isCurrentNetAvailable()) {//有网络
				// This is the first refreshViewSafe of the pair; the second comes from whichever
				// callback ends the chain.
				refreshViewSafe();
				SLLoginTask request=new SLLoginTask();
				request.setEmail(email);
				request.setPassword(password);
				request.setListener(SLLoginActivity.this);
				request.executeLongTask();
			} else {
				// Without a network, nothing is sent and the progress dialog is not toggled.
				showToastSafe(R.string.toast_check_network,Toast.LENGTH_SHORT);
			}
		
		}
	}

}
