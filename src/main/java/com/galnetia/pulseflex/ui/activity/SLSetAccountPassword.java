/*
 * Sets the password for an account being registered by mobile number, then runs the requests that
 * sign the new user in. The finish button is enabled only when both fields hold at least six
 * trimmed characters. The two must match before SLRegisterByMobileNumberTask is sent with the
 * number, verification code and area code from the intent. Each task's listener starts the next
 * one in the chain: registration, login, user info, cloud devices, scene list. A failure stops the
 * chain with a message or a jump to login, while the scene list result opens scene setup or the
 * main screen and closes the earlier registration screens.
 */
package com.galnetia.pulseflex.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.galnetia.common.manager.NetManager;
import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.global.SLUiCode;
import com.galnetia.pulseflex.info.SLSceneInfo;
import com.galnetia.pulseflex.info.SLUserInfo;
import com.galnetia.pulseflex.manager.SLDeviceManager;
import com.galnetia.pulseflex.models.SLCloudDevice;
import com.galnetia.pulseflex.task.SLGetCloudDeviceListTask;
import com.galnetia.pulseflex.task.SLGetSceneListTask;
import com.galnetia.pulseflex.task.SLGetUserInfoTask;
import com.galnetia.pulseflex.task.SLLoginTask;
import com.galnetia.pulseflex.task.SLRegisterByMobileNumberTask;
import com.galnetia.pulseflex.utils.SLCommonUtility;
import com.galnetia.pulseflex.utils.SLLog;
import com.galnetia.pulseflex.utils.SLSpUtils;
import com.galnetia.pulseflex.utils.SLTools;

import java.util.ArrayList;

/**通过手机号码注册时的密码设置页面
 */
public class SLSetAccountPassword extends SLBaseActivity implements
		View.OnClickListener, SLRegisterByMobileNumberTask.RegistListener, SLLoginTask.LoginListener,
		SLGetUserInfoTask.GetUserInfoListener, SLGetCloudDeviceListTask.GetCloudDeviceListListener,
		SLGetSceneListTask.GetSceneListListener {
	private static final String TAG = SLSetAccountPassword.class
			.getSimpleName();

	private EditText mEtNewPasswordOne;
	private EditText mEtNewPasswordTwo;

	private Button mBtnFinish;
	private ImageView mIvBack;

	private String mMobileNumber;
	private String mVerificationCode;
	private String mArearCode;
	private SLSpUtils mSpUtils;

	@Override
	protected void onInit() {
		mSpUtils = SLSpUtils.getInstance();
		// All three values are passed unchanged into the registration request.
		mMobileNumber = getIntent().getExtras().getString("mobile_number");
		mVerificationCode = getIntent().getExtras().getString("mobile_verification_code");
		mArearCode = getIntent().getExtras().getString("mobile_area_code");

	}

	@Override
	protected void onLoadData() {
	}

	@Override
	protected void onRefreshView() {
		// Flips the dialog rather than setting it: it dismisses when showing and otherwise shows
		// it with an empty message. The flow calls refreshViewSafe once in commitNewPassword and
		// once where the chain stops.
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
	protected SLTitleBarConfig getTitleBarConfig() {
		return new SLTitleBarConfig().setShowTitleBar(false);
	}

	@Override
	protected View onCreateSubActivityView(LayoutInflater layoutInflater) {
		View view = layoutInflater.inflate(
				R.layout.activity_set_account_password, null);
		mEtNewPasswordOne = (EditText) view.findViewById(R.id.et_new_password_one);
		mEtNewPasswordTwo = (EditText) view.findViewById(R.id.et_new_password_two);
		mBtnFinish = (Button) view.findViewById(R.id.btn_finish);
		mIvBack = (ImageView) view.findViewById(R.id.iv_back);

		// Each watcher runs the base watcher's afterTextChanged first, then re-checks both fields,
		// so the button follows whichever field changed.
		mEtNewPasswordOne.addTextChangedListener(new SLRegister2Activity.MAXLengthWatcher(this,mEtNewPasswordOne) {
			@Override
			public void afterTextChanged(Editable s) {
				super.afterTextChanged(s);
				String one = mEtNewPasswordOne.getText().toString().trim();
				String two = mEtNewPasswordTwo.getText().toString().trim();
				// Only length is checked here; equality is tested on click. "abc123" and "abc124"
				// enable the button but then show the mismatch alert.
				if (one.length() >= 6 && two.length() >= 6) {
					setFinishBtnState(true);
				} else {
					setFinishBtnState(false);
				}
			}
		});
		mEtNewPasswordTwo.addTextChangedListener(new SLRegister2Activity.MAXLengthWatcher(this,mEtNewPasswordTwo) {
			@Override
			public void afterTextChanged(Editable s) {
				super.afterTextChanged(s);
				String one = mEtNewPasswordOne.getText().toString().trim();
				String two = mEtNewPasswordTwo.getText().toString().trim();
				if (one.length() >= 6 && two.length() >= 6) {
					setFinishBtnState(true);
				} else {
					setFinishBtnState(false);
				}
			}
		});
		// Returning "" drops the whole inserted chunk when SLTools.isCN is true for it, while
		// returning source keeps it. setFilters replaces any filters already set on the field.
		mEtNewPasswordOne.setFilters(new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start,
					int end, Spanned dest, int dstart, int dend) {
				return SLTools.isCN(source.toString()) ? "" : source;
			}
		} });
		mEtNewPasswordTwo.setFilters(new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start,
					int end, Spanned dest, int dstart, int dend) {
				return SLTools.isCN(source.toString()) ? "" : source;
			}
		} });

		mBtnFinish.setOnClickListener(this);
		mIvBack.setOnClickListener(this);

		return view;
	}

	// 设置按钮是否可用
	private void setFinishBtnState(boolean isEnable) {
		mBtnFinish.setEnabled(isEnable);
		// -1 is opaque white (0xFFFFFFFF); the disabled state uses white at alpha 70 of 255.
		mBtnFinish.setTextColor(isEnable ? -1 : Color.argb(70, 255, 255, 255));
	 }

	// 判断两次密码输入
	private boolean isPasswordValid() {
		String one = mEtNewPasswordOne.getText().toString().trim();
		String two = mEtNewPasswordTwo.getText().toString().trim();
		// Both values are trimmed first, so "abcdef " and "abcdef" count as equal, and the trimmed
		// value is what gets sent.
		if (one.length() >= 6 && two.length() >= 6 && one.equals(two)) {
			return true;
		}

		return false;
	}

	// 注册请求
	private void commitNewPassword() {
		// Returns with no message and no dialog change when the network is unavailable.
		if (!NetManager.getInstance().isCurrentNetAvailable()) {
			return;
		}
		refreshViewSafe();
		
		final SLRegisterByMobileNumberTask requset = new SLRegisterByMobileNumberTask();
		requset.setUser(mMobileNumber);
		requset.setPassword(mEtNewPasswordOne.getText().toString().trim());
		requset.setVerificationCode(mVerificationCode);
		requset.setAreaCode(mArearCode);
		requset.setListener(this);
		requset.executeLongTask();
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_finish:
			if (isPasswordValid()) {
				commitNewPassword();
			} else {
				SLCommonUtility.showAlertDialogWithOkSafe(this, getString(R.string.info_password_two_error));
			}
			break;
		}

	}

	// 登录请求
	private void login(String userName, String password) {

		// setEmail receives the mobile number in this flow.
		final SLLoginTask requset = new SLLoginTask();
		requset.setEmail(userName);
		requset.setPassword(password);
		requset.setListener(this);
		requset.executeLongTask();

	}

	@Override
	public void onRegistFinish(boolean result, int backCode, String userNumber,
			String password) {
		if (result) {
			// Logs in with the number and password reported by the registration callback, not the
			// field values.
			login(userNumber, password);
		} else {
			refreshViewSafe();
			SLLog.e(TAG, "register failed!!!!");

			// Only the "already exists" code gets a dialog; any other failure code shows the
			// server-busy toast.
			if (backCode == SLUiCode.PHONE_ACCOUNT_ALREADY_EXISTS.getCode()) {
				SLCommonUtility.showAlertDialogWithOkSafe(this, getString(R.string.info_mobile_number_isregisted));
			} else {
				showToastSafe(R.string.toast_server_busy,0);
			}

		}

	}

	@Override
	public void onLogInFinish(boolean result, String iconUrl,
			String name, String session, String ucenterServerAddr, String appServerAddr,
			int backCode, int gret) {

		if (result) {
			// Saves the number under "EMAIL", the trimmed password, and the session under
			// "COOKING", which later failures clear.
			mSpUtils.putString("EMAIL", mMobileNumber);
			mSpUtils.putString("FILED_PASSWORD",
					mEtNewPasswordOne.getText().toString().trim());
			mSpUtils.putString("COOKING", session);
			
			getUserInfo();
		} else {
			refreshViewSafe();
			SLLog.e(TAG, "login failed!!!!");
			jumpActivityFinishSelf(SLLoginActivity.class);
		}

	}


	// 获取用户信息请求
	private void getUserInfo() {

		final SLGetUserInfoTask requset = new SLGetUserInfoTask();
		requset.setListener(this);
		requset.executeLongTask();

	}

	@Override
	public void onGetUserInfoFinish(boolean result, int backCode,
			final SLUserInfo userInfo) {

		if (result) {
			getCloudDevices();
		} else {
			refreshViewSafe();			
			SLLog.e(TAG, "getUserInfo failed!!!!");
			// Clears the saved session before returning to login, as the device and scene failures
			// do too.
			mSpUtils.putString("COOKING", "");
			jumpActivityFinishSelf(SLLoginActivity.class);
		}

	}

	private void getCloudDevices() {
		SLGetCloudDeviceListTask task = new SLGetCloudDeviceListTask();
		task.setListener(this);
		task.executeLongTask();
	}

	@Override
	public void onGetCloudDeviceFinish(boolean result, int backCode,
			ArrayList<SLCloudDevice> backCloudDevices) {
		if (result) {
			// The device list goes to SLDeviceManager before scenes are requested.
			SLDeviceManager.getInstance().setCloudDevices(backCloudDevices);
			getSceneList();
		} else {
			refreshViewSafe();
			SLLog.e(TAG, "getCloudDevices failed!!!!");
			mSpUtils.putString("COOKING", "");
			jumpActivityFinishSelf(SLLoginActivity.class);
		}
	}

	private void getSceneList() {
		SLGetSceneListTask task = new SLGetSceneListTask();
		task.setListener(this);
		task.executeLongTask();
	}

	@Override
	public void onGetSceneList(boolean result, int backCode,
			ArrayList<SLSceneInfo> backScenes) {
		
		// Runs for both success and failure, because the chain always stops here.
		refreshViewSafe();
		
		if (result) {
			SLDeviceManager.getInstance().setScenesInfo(backScenes);
			// Checks the manager's scenes after storing them; with none, scene creation opens
			// flagged as coming from registration or login.
			if (SLDeviceManager.getInstance().getScenes().size()==0) {
				Intent intent = new Intent(this,SLAddSceneChoseSceneActivity.class);
				intent.putExtra("isFromRegisterOrLogin", true);
				startActivity(intent);
				
				if (SLRegister2Activity.getInstance()!=null) {
					SLRegister2Activity.getInstance().finish();
				}
				if (SLRegisterByPhone2Activity.getInstance()!=null) {
					SLRegisterByPhone2Activity.getInstance().finish();
				}
				finish();				
			}else {
				jumpActivityFinishSelf(SLMainActivity.class);
			}
		} else {
			SLLog.e(TAG, "getSceneList failed!!!!");
			mSpUtils.putString("COOKING", "");
			jumpActivityFinishSelf(SLLoginActivity.class);
		}
	}
	// 跳转到其他页面
	private void jumpActivityFinishSelf(Class<?> cla) {
		// Starts the target, then finishes both registration screens if instances are held, and
		// finally this one.
		Intent intent = new Intent(this,cla);
		startActivity(intent);
		if (SLRegister2Activity.getInstance()!=null) {
			SLRegister2Activity.getInstance().finish();
		}
		if (SLRegisterByPhone2Activity.getInstance()!=null) {
			SLRegisterByPhone2Activity.getInstance().finish();
		}
		finish();
	}

}
