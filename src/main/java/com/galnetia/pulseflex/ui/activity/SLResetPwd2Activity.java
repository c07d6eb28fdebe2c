/*
 * Second step of a password reset: the user enters a verification code sent to the account held in
 * the "email" extra, which may be a phone number or an email address. A Handler counts down once
 * per second from 59. At zero it dims the submit button and enables resend, and resend restarts
 * the count and asks the server for a new code through TaskSendAccountVerifyRequest. Submit sends
 * the trimmed code through TaskVerifyRandomActivationCode, and on success SLResetPwd3Activity
 * opens with the same extra and this screen finishes. Each request calls refreshViewSafe before it
 * starts and again in its finish callback, which pairs with the show/dismiss toggle in
 * onRefreshView.
 */
package com.galnetia.pulseflex.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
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
import com.galnetia.pulseflex.global.SLUiCode;
import com.galnetia.pulseflex.task.TaskSendAccountVerifyRequest;
import com.galnetia.pulseflex.task.TaskVerifyRandomActivationCode;
import com.galnetia.pulseflex.utils.SLCommonUtility;

public class SLResetPwd2Activity extends SLBaseActivity implements TaskSendAccountVerifyRequest.SendAccountVerifyRequestListener, TaskVerifyRandomActivationCode.VerifyRandomActivationCodeListener {

	private TextView mWarningTv;
	private Button mSubmitBtn;
	private Button mSendCodeAgainBtn;
	private TextView mLoginTv;
	private TextView mEmptyWarning;
	private EditText mCodeEt;
	private TextView mTimeTv;
	/**
	 * count is the seconds value shown on the next tick; the Handler decrements it after showing
	 * it, so it ends at -1 once the countdown stops.
	 */
	private int count = VERIFY_CODE_VALID_TIME;
	private String email;
	private static final int A_EMPTY_MSG = 0;
	private static final int VERIFY_CODE_VALID_TIME = 59;
	/**
	 * Each message shows count and then reposts itself 1000 ms later while count is positive.
	 * Starting from 59 it shows 59, 58 … 0, and on the 0 tick it disables submit and enables
	 * resend. The decrement after the check leaves count at -1, so no further message is posted.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			
			mTimeTv.setText(count + "");
			if (count == 0) {
				setBtnState(mSubmitBtn, false);
				setBtnState(mSendCodeAgainBtn, true);
				
			}
			
			if (count > 0) {
				mHandler.sendEmptyMessageDelayed(A_EMPTY_MSG,1000);
			}
			
			count--;
			
			return false;
		}
	});

	@Override
	protected void onInit() {
		// The account from the previous step is passed unchanged to both tasks and to the next
		// screen.
		email = getIntent().getStringExtra("email");
	}

	@Override
	protected void onLoadData() {
		
	}

	@Override
	protected void onRefreshView() {
		
		// This is a toggle: a call before a request shows the progress dialog, and the call from
		// the finish callback hides it, so the calls must stay paired.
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
		View view = View.inflate(this, R.layout.activity_reset_password2, null);
		TextView tvPrompt = (TextView)view.findViewById(R.id.tv_verify_code_prompt);
		mTimeTv = (TextView)view.findViewById(R.id.tv_time);
		mCodeEt = (EditText)view.findViewById(R.id.et_code);
		mEmptyWarning = (TextView)view.findViewById(R.id.tv_empty_warning);
		mWarningTv = (TextView)view.findViewById(R.id.tv_warning);
		mSubmitBtn = (Button)view.findViewById(R.id.btn_submit);
		mSendCodeAgainBtn = (Button)view.findViewById(R.id.btn_send_code_again);
		mLoginTv = (TextView)view.findViewById(R.id.tv_sign_in);
		
		mLoginTv.setOnClickListener(mOnClickListener);
		mSendCodeAgainBtn.setOnClickListener(mOnClickListener);
		mSubmitBtn.setOnClickListener(mOnClickListener);
		
		// On every edit this clears any error and makes submit clickable only while the field is
		// non-empty, so typing also re-enables submit after the countdown has reached zero.
		mCodeEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				showWarningInfo(false,"");
				if (!TextUtils.isEmpty(mCodeEt.getText().toString())) {
					setBtnState(mSubmitBtn, true);
				}else {
					setBtnState(mSubmitBtn, false);
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// The countdown starts at once with both buttons dimmed; resend becomes clickable only on
		// the 0 tick.
		mHandler.sendEmptyMessage(A_EMPTY_MSG);
		setBtnState(mSubmitBtn, false);
		setBtnState(mSendCodeAgainBtn, false);
		
		// A phone account gets the phone prompt; any other value shows the dialog saying the code
		// went to that address.
		if (SLCommonUtility.isValidPhoneNumber(email)) {
			tvPrompt.setText(R.string.phone_message_verify_code);
		}else {
			showOkDialog();
		}
		return view;
	}
	
	private void showOkDialog(){
		View view = View.inflate(this, R.layout.dialog_change_pwd_success, null);
		TextView tv_info = (TextView) view.findViewById(R.id.tv_info);
		String info = String.format(getString(R.string.info_send_email_code), "\"" + email + "\"");
		tv_info.setText(info);
		
		Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
		
		final Dialog dialog = new Dialog(this, R.style.my_dialog);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();	
				
			}
		});
		
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams params = dialogWindow.getAttributes();
		// Dialog width is 22/25 of the display width in integer arithmetic, e.g. 1080 px gives
		// 23760/25 = 950 px.
		params.width = getWindowManager().getDefaultDisplay().getWidth() * 22/25; 
		dialogWindow.setAttributes(params);
		dialog.show();
	}
	
	/**
	 * Only the clickable flag changes, not the enabled state; the dimmed look is white text at
	 * alpha 70 of 255.
	 */
	private void setBtnState(Button btn, boolean clickable) {
		btn.setClickable(clickable);
		if (clickable) {
			btn.setTextColor(Color.WHITE);
		}else {
			btn.setTextColor(Color.argb(70, 255, 255, 255));
		}
	}
		
	private void checkCode(){
		String code = mCodeEt.getText().toString().trim();
		
		// With no network available, nothing happens and no message is shown.
		if (NetManager.getInstance().isCurrentNetAvailable()) {
			refreshViewSafe();
			TaskVerifyRandomActivationCode request = new TaskVerifyRandomActivationCode();
			request.setEmail(email);
			request.setRandomActivationCode(code);
			request.setListener(this);
			request.executeLongTask();
		}
	}

	@Override
	public void onVerifyRandomActivationCodeFinish(boolean result, int backCode) {
		refreshViewSafe();
		if (result) {
			jumpResetPwd3Activity();
		}else {
			// A failure with any other backCode does nothing beyond the refreshViewSafe call
			// above.
			if (backCode == SLUiCode.UCENTER_TWO.getCode()) {
				String info = getString(R.string.info_code_error);
		    	showWarningInfo(true,info);
			}else if (backCode == SLUiCode.COMMON_TIMEOUT.getCode()) {
				SLCommonUtility.showToast(getString(R.string.toast_server_busy));
				// Server timeout also stops the countdown and jumps straight to the 0 tick, which
				// enables resend.
				removeMsg();
				count = 0;
				mHandler.sendEmptyMessage(A_EMPTY_MSG);
			}
			
		}
	}
	
	private void getCode(){
		if (NetManager.getInstance().isCurrentNetAvailable()) {
			refreshViewSafe();
			TaskSendAccountVerifyRequest request = new TaskSendAccountVerifyRequest();
			request.setEmail(email);
			request.setListener(this);
			request.executeLongTask();
		}
	}
	
	private void jumpResetPwd3Activity(){
		// Pending ticks are dropped first so they cannot touch this screen's views after it
		// finishes.
		mHandler.removeMessages(A_EMPTY_MSG);
		Intent intent = new Intent(this, SLResetPwd3Activity.class);
		intent.putExtra("email", email);
		startActivity(intent);
		finish();
	}
	
	private void showWarningInfo(boolean isShow ,String info){
		if (isShow) {
			mEmptyWarning.setVisibility(View.GONE);
			mWarningTv.setVisibility(View.VISIBLE);
			mWarningTv.setText(info);
		}else {
			mEmptyWarning.setVisibility(View.VISIBLE);
			mWarningTv.setVisibility(View.GONE);
		}
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_sign_in:
				Intent intent = new Intent(SLResetPwd2Activity.this,SLLoginActivity.class);
				// CLEAR_TOP returns to a login screen already in the task and removes the
				// activities above it.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
        		finish();
				break;
			case R.id.btn_submit:
				checkCode();
				break;
			case R.id.btn_send_code_again:	
				// Resend dims itself, re-enables submit and restarts the count at 59 before the
				// request. The countdown therefore runs even when there is no network or the
				// request fails.
				setBtnState(mSendCodeAgainBtn,false);
				setBtnState(mSubmitBtn, true);
				count = VERIFY_CODE_VALID_TIME;
				mHandler.sendEmptyMessage(A_EMPTY_MSG);
				getCode();
				break;

			default:
				break;
			}
		}
	};
	
	private void removeMsg() {
		mHandler.removeMessages(A_EMPTY_MSG);
		// Besides dropping queued ticks, this sets count to 119, a value the countdown never
		// reaches; the timeout branch overwrites it right away.
		count =  2 * VERIFY_CODE_VALID_TIME + 1;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// removeMsg has to run before mHandler is nulled, because it uses the handler to drop
		// queued ticks.
		removeMsg();
		mHandler = null;
	}

	@Override
	public void onSendAccountVerifyRequestFinish(boolean result, int backCode) {
		refreshViewSafe();
		if(result){
			// After a resend, only an email account gets the confirmation dialog; a phone account
			// gets no extra notice.
			if (SLCommonUtility.isValidEmail(email)) {
				showOkDialog();
			}
		}else {
			SLCommonUtility.showToast(getString(R.string.toast_server_busy));
		}
	}

}
