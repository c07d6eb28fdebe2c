package com.galnetia.pulseflex.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TimePicker;

import com.galnetia.pulseflex.R;

/**
 * Time picker dialog: a 24-hour TimePicker starting at the current time, with OK and Cancel
 * buttons.
 */
public class TimePickerDialog extends SLBaseDialog {

	private DialogTimePickerListener mListener;
	private TimePicker mTimePicker;

	public TimePickerDialog(Context context) {
		super(context);
	}

	@Override
	protected void onInit() {

	}

	@Override
	protected void onInitLayout(LayoutInflater layoutInflater) {
		setContentView(R.layout.dialog_time_picker);
		mTimePicker = (TimePicker) findViewById(R.id.time_picker);
		mTimePicker.setIs24HourView(true);
		findViewById(R.id.btn_ok).setOnClickListener(mClickListener);
		findViewById(R.id.btn_cancel).setOnClickListener(mClickListener);
	}

	/**
	 * OK reports the picked time and closes the dialog; Cancel only closes it.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_ok && mListener != null) {
				mListener.onDialogTimePickerClick(mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute());
			}
			dismiss();
		}
	};

	public interface DialogTimePickerListener {
		/**
		 * @param hourOfDay picked hour, 0 to 23
		 * @param minute picked minute
		 */
		void onDialogTimePickerClick(int hourOfDay, int minute);
	}

	public void setDialogTimePickerListener(DialogTimePickerListener listener) {
		this.mListener = listener;
	}
}
