/*
 * Final step of a password reset: the user types a new password twice, and it is sent through
 * TaskUpdateUserPassword together with the account from the "email" extra. A shared TextWatcher
 * makes the reset button clickable only while both fields are non-empty. Each field drops any
 * inserted chunk that SLTools.isCN flags. On submit, checkInputInfo requires at least six
 * characters after trimming and two equal entries, showing a warning otherwise. Success opens a
 * dialog whose OK button returns to the login screen.
 */
package com.galnetia.pulseflex.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galnetia.common.manager.NetManager;
import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.task.TaskUpdateUserPassword;
import com.galnetia.pulseflex.utils.SLCommonUtility;
import com.galnetia.pulseflex.utils.SLTools;

/**
 * 重置密码界面
 * 
 * */
public class SLResetPwd3Activity extends SLBaseActivity implements TaskUpdateUserPassword.UpdateUserPasswordListener {

	private TextView mWarningTv;
	private TextView mEmptyWarningTv;
	private EditText mNewPwdEt;
	private EditText mConfirmPwdEt;
	private Button mResetPwdBtn;
	private TextView mLoginTv;
	private String email;

	@Override
	protected void onInit() {
		// This account from SLResetPwd2Activity is the only identifier sent with the new password.
		email = getIntent().getStringExtra("email");
	}

	@Override
	protected void onLoadData() {
	}

	@Override
	protected void onRefreshView() {
		// This is the same toggle as in step 2: resetPassWord triggers it before the request and
		// onUpdateUserPasswordFinish triggers it again after.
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
		View view = View.inflate(this, R.layout.activity_reset_password3, null);
		mNewPwdEt = (EditText) view.findViewById(R.id.et_password);
		mConfirmPwdEt = (EditText) view.findViewById(R.id.et_password_confirm);
		mEmptyWarningTv = (TextView) view.findViewById(R.id.tv_empty_warning);
		mWarningTv = (TextView) view.findViewById(R.id.tv_warning);
		mResetPwdBtn = (Button) view.findViewById(R.id.btn_reset_pwd);
		mLoginTv = (TextView) view.findViewById(R.id.tv_sign_in);
		mLoginTv.setOnClickListener(mOnClickListener);
		mResetPwdBtn.setOnClickListener(mOnClickListener);

		// One watcher serves both fields, so it reads both fields each time instead of using the
		// changed text s.
		TextWatcher mTextWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				showWarningInfo(false, "");
				String newPwd = mNewPwdEt.getText().toString();
				String confirmPwd = mConfirmPwdEt.getText().toString();
				// Emptiness is checked on the raw text, so a field holding only spaces enables the
				// button and then fails the length check after trimming.
				if (!TextUtils.isEmpty(newPwd) && !TextUtils.isEmpty(confirmPwd)) {
					setResetPwdBtnState(true);
				} else {
					setResetPwdBtnState(false);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};

		mNewPwdEt.addTextChangedListener(mTextWatcher);
		mConfirmPwdEt.addTextChangedListener(mTextWatcher);
		
		// setFilters replaces the field's whole filter array. When isCN is true, this filter
		// rejects the entire inserted source, so a pasted chunk is dropped as a whole rather than
		// character by character.
		mNewPwdEt.setFilters(new InputFilter[] {new InputFilter() {
			
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				if (SLTools.isCN(source.toString())) {
					return "";  
				}else{
					return source;
				}
			}
		}});
		
		// This watcher is added after the shared one, so both run on every change to this field.
		mNewPwdEt.addTextChangedListener(new SLRegister2Activity.MAXLengthWatcher(this, mNewPwdEt));
		
		mConfirmPwdEt.setFilters(new InputFilter[] {new InputFilter() {
			
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				if (SLTools.isCN(source.toString())) {
					return "";  
				}else{
					return source;
				}
			}
		}});
		
		mConfirmPwdEt.addTextChangedListener(new SLRegister2Activity.MAXLengthWatcher(this, mConfirmPwdEt));

		// The button starts dimmed because both fields begin empty.
		setResetPwdBtnState(false);

		return view;
	}

	private void showWarningInfo(boolean isShow, String info) {
		if (isShow) {
			mEmptyWarningTv.setVisibility(View.GONE);
			mWarningTv.setVisibility(View.VISIBLE);
			mWarningTv.setText(info);
		} else {
			mEmptyWarningTv.setVisibility(View.VISIBLE);
			mWarningTv.setVisibility(View.GONE);
		}
	}

	private void setResetPwdBtnState(boolean clickable) {

		// Only clickability is toggled; the dimmed text is white at alpha 70 of 255.
		mResetPwdBtn.setClickable(clickable);
		if (clickable) {
			mResetPwdBtn.setTextColor(Color.WHITE);
		} else {
			mResetPwdBtn.setTextColor(Color.argb(70, 255, 255, 255));
		}

	}

	private void resetPassWord() {
		// Both values are trimmed, so spaces at either end are neither counted nor sent.
		String password = mNewPwdEt.getText().toString().trim();
		String password2 = mConfirmPwdEt.getText().toString().trim();

		if (checkInputInfo(password, password2)) {
			// With no network available, the click does nothing and shows no message.
			if (NetManager.getInstance().isCurrentNetAvailable()) {
				refreshViewSafe();
				TaskUpdateUserPassword request = new TaskUpdateUserPassword();
				request.setEmail(email);
				request.setPassword(password);
				request.setListener(this);
				request.executeLongTask();
			}

		}

	}

	@Override
	public void onUpdateUserPasswordFinish(boolean result, int backCode) {
		refreshViewSafe();
		if (result) {
			showSuccessDialog();
		} else {
			// Every failure, whatever the backCode, shows the same server-busy toast and leaves
			// the input in place.
			SLCommonUtility.showToast(getString(R.string.toast_server_busy));
		}
	}

	/**
	 * Returns true only when the first password has at least 6 characters and both entries match
	 * exactly. For example, "abc12" fails the length rule, and "abc123" with "abc124" fails the
	 * match rule, each with its own warning.
	 */
	private boolean checkInputInfo(String password, String password2) {
		boolean result = false;
		if (password.length() < 6) {
			String info = getString(R.string.info_input_new_password);
			showWarningInfo(true, info);
		} else if (!password.equals(password2)) {
			String info = getString(R.string.info_two_pwd_not_equals);
			showWarningInfo(true, info);
		} else {
			result = true;
		}

		return result;
	}

	private void showSuccessDialog() {

		View view = View.inflate(this, R.layout.dialog_change_pwd_success, null);
		TextView tv_info = (TextView) view.findViewById(R.id.tv_info);
		String info = getString(R.string.dialog_message_password_success);
		tv_info.setText(info);

		Button btn_ok = (Button) view.findViewById(R.id.btn_ok);

		final Dialog dialog = new Dialog(this, R.style.my_dialog);
		dialog.setContentView(view);
		// Tapping outside does not close the dialog, so the user has to press OK to continue.
		dialog.setCanceledOnTouchOutside(false);

		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// CLEAR_TOP brings back a login screen already in the task and removes the reset
				// screens above it; finish also closes this one.
				Intent intent = new Intent(SLResetPwd3Activity.this, SLLoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams params = dialogWindow.getAttributes();
		// The width rule is the same as in step 2: 22/25 of the display width, e.g. 1080 px gives
		// 950 px.
		params.width = getWindowManager().getDefaultDisplay().getWidth() * 22 / 25;
		dialogWindow.setAttributes(params);
		dialog.show();
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Leaving for login discards the entered passwords without sending them.
			case R.id.tv_sign_in:

				Intent intent = new Intent(SLResetPwd3Activity.this, SLLoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				break;
			case R.id.btn_reset_pwd:
				resetPassWord();
				break;

			default:
				break;
			}
		}
	};

}
