/*
 * First step of password reset. The user enters an email address, or in the China region an email
 * address or phone number. The input is checked locally with Android's Patterns and then sent with
 * TaskSendAccountVerifyRequest. On success the screen opens SLResetPwd2Activity and closes itself;
 * on failure an inline warning replaces the placeholder text. The Next button is active only while
 * the field is not empty, kept in step by a text watcher and by onResume.
 */
package com.galnetia.pulseflex.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galnetia.common.manager.NetManager;
import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.SLPulseFlexApp;
import com.galnetia.pulseflex.global.SLUiCode;
import com.galnetia.pulseflex.task.TaskSendAccountVerifyRequest;
import com.galnetia.pulseflex.utils.SLLog;

public class SLResetPwd1Activity extends SLBaseActivity implements
		TaskSendAccountVerifyRequest.SendAccountVerifyRequestListener {

	private static final String TAG = SLResetPwd1Activity.class.getSimpleName();

	private TextView mEmptyWarningTv;
	private TextView mWarningTv;
	private EditText mEmailEt;
	private Button mNextBtn;
	private TextView mLoginTv;
	private String mEmailAddress;

	@Override
	protected void onInit() {

	}

	@Override
	protected void onLoadData() {

	}

	@Override
	protected void onRefreshView() {
		// A toggle: it shows the progress dialog when hidden and hides it when showing, so
		// getCode's show and the failure callback's hide stay paired.
		if (mProgressDilag != null && mProgressDilag.isShowing()) {
			dismissProgressDialog();
		} else {
			showProgressDialog("");
		}
	}

	@Override
	protected void onTitleBarBtnClick(View clickView,
									  SLTitleBarConfig.TitleBtnClickState clickState) {

	}

	@Override
	protected SLTitleBarConfig getTitleBarConfig() {
		return new SLTitleBarConfig().setShowTitleBar(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Matches the current input every time the screen resumes. The text watcher keeps it in
		// step afterwards.
		setNextBtnState(!TextUtils.isEmpty(mEmailEt.getText().toString()));
	}

	private void setNextBtnState(boolean isEnabled) {
		// Only clickability is switched. A disabled button is drawn in white at alpha 70 of 255,
		// about 27% opacity.
		mNextBtn.setClickable(isEnabled);
		if (isEnabled) {
			mNextBtn.setTextColor(Color.WHITE);
		} else {
			mNextBtn.setTextColor(Color.argb(70, 0xFF, 0xFF, 0xFF));
		}
	}

	@Override
	protected View onCreateSubActivityView(LayoutInflater layoutInflater) {
		View layout = View.inflate(this, R.layout.activity_reset_password1,
				null);
		TextView tvTitle = (TextView) layout
				.findViewById(R.id.tv_intput_account_prompt);

		mEmailEt = (EditText) layout.findViewById(R.id.et_email);
		mEmptyWarningTv = (TextView) layout.findViewById(R.id.tv_empty_warning);
		mWarningTv = (TextView) layout.findViewById(R.id.tv_warning);
		mNextBtn = (Button) layout.findViewById(R.id.btn_next);
		mLoginTv = (TextView) layout.findViewById(R.id.tv_sign_in);
		mNextBtn.setOnClickListener(mOnClickListener);
		mLoginTv.setOnClickListener(mOnClickListener);

		if (SLPulseFlexApp.getInstance().isChinaRegion()) {
			tvTitle.setText(R.string.please_enter_your_phone_number_to_reset_the_password);
			mEmailEt.setHint(R.string.ActivityLoginHintEmail_cn);
		}

		mEmailEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any edit clears the current warning, so a warning always refers to the text that
				// was submitted.
				showWarningInfo(false, "");
				if (!TextUtils.isEmpty(mEmailEt.getText().toString())) {
					setNextBtnState(true);
				} else {
					setNextBtnState(false);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		return layout;
	}

	/**
	 * 获取验证码
	 */
	private void getCode() {
		mEmailAddress = mEmailEt.getText().toString().trim();
		String warningo = getString(R.string.info_input_valid_email);
		// In the China region, input matching either the email or the phone pattern passes;
		// elsewhere, only a valid email does. Each region shows its own warning text.
		if (SLPulseFlexApp.getInstance().isChinaRegion()) {
			if (isValidEmail(mEmailAddress) || isValidPhoneNumber(mEmailAddress)) {

			} else {
				warningo = getString(R.string.info_input_valid_email_cn);
				showWarningInfo(true, warningo);
				return;
			}

		} else {
			if (!isValidEmail(mEmailAddress)) {
				showWarningInfo(true, warningo);
				return;
			}
		}

		// With no network the request is skipped and no message is shown.
		if (NetManager.getInstance().isCurrentNetAvailable()) {
			refreshViewSafe();
			TaskSendAccountVerifyRequest request = new TaskSendAccountVerifyRequest();
			request.setEmail(mEmailAddress);
			request.setListener(this);
			request.executeLongTask();
		}
	}

	@Override
	public void onSendAccountVerifyRequestFinish(boolean result, int backCode) {
		SLLog.d(TAG, "result = " + result + ", backCode = " + backCode);
		if (result) {
			jumpResetPwd2Activity();
		} else {
			// On failure the progress dialog from getCode is hidden before the warning appears.
			refreshViewSafe();
			String warning;
			if (backCode == SLUiCode.UCENTER_TWO.getCode()) {
				// The same backCode gives an email or phone-number message, depending on whether
				// the submitted text matches the email pattern.
				if (isValidEmail(mEmailAddress)) {
					warning = getString(R.string.message_email_registered);
				} else {
					warning = getString(R.string.message_phone_number_registered);
				}

			} else {
				warning = getString(R.string.toast_server_busy);
			}
			showWarningInfo(true, warning);
		}
	}

	/**
	 * 判断邮箱是否合法
	 */
	private boolean isValidEmail(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * 判断电话号码是否合法
	 */
	private boolean isValidPhoneNumber(String email) {
		return Patterns.PHONE.matcher(email).matches();
	}

	private void showWarningInfo(boolean isShow, String warningInfo) {
		if (isShow) {
			mEmptyWarningTv.setVisibility(View.GONE);
			mWarningTv.setVisibility(View.VISIBLE);
			mWarningTv.setText(warningInfo);
		} else {
			mEmptyWarningTv.setVisibility(View.VISIBLE);
			mWarningTv.setVisibility(View.GONE);
		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.btn_next:
					getCode();
					break;
				case R.id.tv_sign_in:
					Intent intent = new Intent(SLResetPwd1Activity.this, SLLoginActivity.class);
					// CLEAR_TOP reuses a login screen already in the back stack and removes the
					// screens above it.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
					break;
			}
		}
	};

	private void jumpResetPwd2Activity(){
		Intent intent = new Intent(SLResetPwd1Activity.this,SLResetPwd2Activity.class);
		// The value is sent under the email key even when it is a phone number.
		intent.putExtra("email", mEmailAddress);
		startActivity(intent);
		finish();
	}
}
