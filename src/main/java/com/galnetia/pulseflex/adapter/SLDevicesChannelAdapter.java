/*
 * Shows each device with left and right sound-channel icons and changes the device's channel mode
 * when an icon is tapped, but only while viewEnable is true. The modes are LEFT 0, RIGHT 1 and
 * DOUBLE 2, kept on each SLDevice through getCurState and setCurState. setContent sets an unset
 * mode (-1) from the device's sound-channel string while binding. clickChannelButton moves to the
 * next mode, sends it through handleSoundChannel and refreshes the list. The click listener
 * receives 0 for left or 1 for right, plus the row position.
 */
package com.galnetia.pulseflex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.command.SLSmartDeviceChannelCommand;
import com.galnetia.pulseflex.manager.SLFontManager;
import com.galnetia.pulseflex.models.SLDevice;
import com.galnetia.pulseflex.models.SLSmartDevice;
import com.galnetia.pulseflex.utils.SLLog;

import java.util.ArrayList;

public class SLDevicesChannelAdapter extends ArrayAdapter<SLDevice> {
	private static final int LEFT = 0x00;
	private static final int RIGHT = 0x01;
	private static final int DOUBLE = 0x02;
	/**
	 * Stays false until setDevices passes true; until then every channel tap is ignored.
	 */
	private boolean viewEnable;
	private OnDeviceItemChannelClickListener onDeviceItemChannelClickListener = null;
	private int mCurState = 0;

	public void setOnDeviceItemClickListener(OnDeviceItemChannelClickListener onDeviceItemChannelClickListener) {
		this.onDeviceItemChannelClickListener = onDeviceItemChannelClickListener;
	}

	SLSmartDeviceChannelCommand.OnSetChannelCommandListener mSetChannelCommandListener = new SLSmartDeviceChannelCommand.OnSetChannelCommandListener() {

		@Override
		public void onSetChannelFinish(SLSmartDevice mSmartDevice, boolean isOnline, int resultState) {

		}
	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (viewEnable) {
				// Stays 0 if the clicked view is neither channel icon.
				int id = 0;
				// The row position written by setListener during the last bind.
				int index = (Integer) v.getTag();
				if (v.getId() == R.id.iv_channel_left) {
					id = 0;
					clickChannelButton(LEFT, index, v);
				} else if (v.getId() == R.id.iv_channel_right) {
					id = 1;
					clickChannelButton(RIGHT, index, v);
				}
				// The external listener is optional and is notified after the mode has been
				// updated.
				if (onDeviceItemChannelClickListener != null) {
					onDeviceItemChannelClickListener.onDeviceItemChannelClick(id, index);
				}
			}
		}
	};

	/**
	 * Switches channels on and off while keeping at least one on. Example: in DOUBLE, tapping left
	 * leaves RIGHT; in RIGHT, tapping left returns to DOUBLE.
	 */
	private void clickChannelButton(int which, int index, View v) {
		switch (mDevices.get(index).getCurState()) {
		// From LEFT, tapping right turns both channels on; tapping left changes nothing, so the
		// only active channel cannot be switched off.
		case LEFT:
			if (which != LEFT) {
				if (which == RIGHT) {
					mDevices.get(index).setCurState(DOUBLE);
					mDevices.get(index).handleSoundChannel(DOUBLE, mSetChannelCommandListener);
				}
			}
			break;
		case RIGHT:
			if (which == LEFT) {
				mDevices.get(index).setCurState(DOUBLE);
				mDevices.get(index).handleSoundChannel(DOUBLE, mSetChannelCommandListener);
			}
			break;
		// From DOUBLE, tapping a channel switches that one off: a left tap leaves RIGHT and a
		// right tap leaves LEFT.
		case DOUBLE:
			if (which == LEFT) {
				mDevices.get(index).setCurState(RIGHT);
				mDevices.get(index).handleSoundChannel(RIGHT, mSetChannelCommandListener);
			} else if (which == RIGHT) {
				mDevices.get(index).setCurState(LEFT);
				mDevices.get(index).handleSoundChannel(LEFT, mSetChannelCommandListener);
			}
			break;
		default:
			break;
		}
		// Redraws every time, even when the tap changed no mode.
		notifyDataSetChanged();
	}

	private ArrayList<SLDevice> mDevices;
	private Context mContext;

	public SLDevicesChannelAdapter(Context context, int textViewResourceId, ArrayList<SLDevice> devices) {
		super(context, textViewResourceId);
		mContext = context;
		mDevices = devices;
	}

	@Override
	public int getCount() {
		return mDevices.size();
	}

	@Override
	public SLDevice getItem(int position) {
		return mDevices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DevicesHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_devices_channel, null);
			holder = new DevicesHolder();
			holder.txtDeviceName = (TextView) convertView.findViewById(R.id.tv_flex_name);
			holder.ivChannelLeft = (ImageView) convertView.findViewById(R.id.iv_channel_left);
			holder.ivChannelRight = (ImageView) convertView.findViewById(R.id.iv_channel_right);
			if (convertView instanceof ViewGroup) {
				SLFontManager.changeFonts((ViewGroup) convertView);
			}
			convertView.setTag(holder);
		} else {
			holder = (DevicesHolder) convertView.getTag();
		}
		final SLDevice mSLDevice = getItem(position);
		setContent(holder, mSLDevice);
		setListener(holder, position);

		return convertView;
	}

	private void setContent(DevicesHolder holder, SLDevice device) {
		holder.txtDeviceName.setText(device.getName());
		SLLog.d("zc", "[Channel] <SLDevicesChannelAdapter> - setContent() name = " + device.getName() + " ; getSoundChannel = " + device.getSoundChannel());
		// The icons come from the sound-channel string, not from the mode: "00" lights left, "01"
		// lights right, "10" lights both. Any other value leaves the icons and the mode as they
		// were.
		if (device.getSoundChannel().equals("00")) {
			// The mode is set only while unset (-1), so rebinding does not overwrite a mode chosen
			// by a click.
			if (device.getCurState() == -1) {
				device.setCurState(0);
			}
			holder.ivChannelLeft.setImageDrawable(getContext().getResources().getDrawable(R.drawable.voice_channel_1));
			holder.ivChannelRight.setImageDrawable(getContext().getResources().getDrawable(R.drawable.voice_channel_0));
		} else if (device.getSoundChannel().equals("01")) {
			if (device.getCurState() == -1) {
				device.setCurState(1);
			}
			holder.ivChannelLeft.setImageDrawable(getContext().getResources().getDrawable(R.drawable.voice_channel_0));
			holder.ivChannelRight.setImageDrawable(getContext().getResources().getDrawable(R.drawable.voice_channel_1));
		} else if (device.getSoundChannel().equals("10")) {
			if (device.getCurState() == -1) {
				device.setCurState(2);
			}
			holder.ivChannelLeft.setImageDrawable(getContext().getResources().getDrawable(R.drawable.voice_channel_1));
			holder.ivChannelRight.setImageDrawable(getContext().getResources().getDrawable(R.drawable.voice_channel_1));
		}
	}

	/**
	 * Positions are re-tagged on every bind so a recycled row reports its current position when
	 * tapped.
	 */
	private void setListener(DevicesHolder holder, int position) {
		holder.txtDeviceName.setTag(position);
		holder.ivChannelLeft.setTag(position);
		holder.ivChannelRight.setTag(position);
		holder.ivChannelLeft.setOnClickListener(mOnClickListener);
		holder.ivChannelRight.setOnClickListener(mOnClickListener);
	}

	public static class DevicesHolder {
		TextView txtDeviceName;
		ImageView ivChannelLeft, ivChannelRight;
	}

	/**
	 * Replaces the device list and the enable flag together, then redraws.
	 */
	public void setDevices(boolean viewEnable, ArrayList<SLDevice> mSceneDevices) {
		this.viewEnable = viewEnable;
		mDevices = mSceneDevices;
		notifyDataSetChanged();
	}

	public static interface OnDeviceItemChannelClickListener {
		/**
		 * clickId is 0 for the left icon and 1 for the right; position is the tapped row's index
		 * in the device list.
		 */
		public void onDeviceItemChannelClick(int clickId, int position);
	}

}
