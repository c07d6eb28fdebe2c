package com.galnetia.pulseflex.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.galnetia.pulseflex.R;

/**
 * Confirmation dialog for deleting a message: confirm reports the delete and closes the dialog,
 * cancel only closes it.
 */
public class DelMsgDialog extends SLBaseDialog {

	private DelMsgListener mListener;

	public DelMsgDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onInit() {

	}

	@Override
	protected void onInitLayout(LayoutInflater layoutInflater) {
		setContentView(R.layout.dialog_del_msg);
		findViewById(R.id.btnConfirm).setOnClickListener(mClickListener);
		findViewById(R.id.btnCancel).setOnClickListener(mClickListener);
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btnConfirm && mListener != null) {
				mListener.onDelMsgClick();
			}
			dismiss();
		}
	};

	public interface DelMsgListener {
		/**
		 * The user confirmed deleting the message.
		 */
		void onDelMsgClick();
	}

	public void setDelMsgListener(DelMsgListener listener) {
		this.mListener = listener;
	}
}
