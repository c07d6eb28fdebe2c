/*
 * Shows each device's name and a brightness seek bar. Drags are reported to an
 * OnDeviceItemSeekBarChangeListener with the bar's view id, the row position stored in its tag,
 * the progress and whether the touch has ended. A single seek-bar listener serves every row, and
 * rows are told apart only by the position tag that setListener writes on each bind. getItem
 * returns null for an empty list, and getView then leaves the row unbound.
 */
package com.galnetia.pulseflex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.manager.SLFontManager;
import com.galnetia.pulseflex.models.SLDevice;
import com.galnetia.pulseflex.utils.SLLog;

import java.util.ArrayList;

public class SLDevicesAdapter extends ArrayAdapter<SLDevice> {
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onDeviceItemClickListener.onDeviceItemClick(v.getId(), (Integer) v.getTag());
		}
	};
	private OnDeviceItemClickListener onDeviceItemClickListener;

	public static interface OnDeviceItemClickListener {

		public void onDeviceItemClick(int clickId, int position);
	}

	public void setOnDeviceItemClickListener(OnDeviceItemClickListener onDeviceItemClickListener) {
		this.onDeviceItemClickListener = onDeviceItemClickListener;
	}

	public static interface OnDeviceItemSeekBarChangeListener {
		public void onDeviceItemSeekBarChange(int seekbLightId, int position, int currentProcess, boolean isFinished);
	}

	/**
	 * Must be set before the user drags any bar, because the seek-bar callbacks call it without a
	 * null check.
	 */
	private OnDeviceItemSeekBarChangeListener onDeviceItemSeekBarChangeListener;

	public void setOnDeviceItemSeekBarChangeListener(OnDeviceItemSeekBarChangeListener onDeviceItemSeekBarChangeListener) {
		this.onDeviceItemSeekBarChangeListener = onDeviceItemSeekBarChangeListener;
	}

	/**
	 * Shared by all rows. Its fields hold the state of the current drag, so it tracks one touch at
	 * a time.
	 */
	private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		int lastBrightness = -1;
		int brightness;
		boolean isOver = false;

		@Override
		public void onStopTrackingTouch(SeekBar seekBarInScene) {
			// The final report carries isOver true; the progress reports sent during the drag
			// carried false.
			isOver = true;
			brightness = seekBarInScene.getProgress();
			if (brightness != -1) {
				onDeviceItemSeekBarChangeListener.onDeviceItemSeekBarChange(seekBarInScene.getId(), (Integer) seekBarInScene.getTag(), brightness, isOver);
			}
			lastBrightness = -1;
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBarInScene) {
			isOver = false;

		}

		@Override
		public void onProgressChanged(SeekBar seekBarInScene, int progress, boolean fromUser) {
			// Only user drags are forwarded. setProgress in setContent also triggers this callback
			// with fromUser false, so rebinding a row does not send the brightness back out.
			if (fromUser) {
				int pos = progress;
				lastBrightness = progress;
				brightness = pos;
				onDeviceItemSeekBarChangeListener.onDeviceItemSeekBarChange(seekBarInScene.getId(), (Integer) seekBarInScene.getTag(), brightness, isOver);
			}
		}
	};

	private ArrayList<SLDevice> mDevices;
	private Context mContext;

	public SLDevicesAdapter(Context context, int textViewResourceId, ArrayList<SLDevice> devices) {
		// Given no objects; mDevices alone supplies the count and the items.
		super(context, textViewResourceId);
		mContext = context;
		mDevices = devices;
	}

	public void setDevices(ArrayList<SLDevice> devices) {
		mDevices = devices;
		// Unlike the constructor, replacing the list here refreshes the view at once.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDevices.size();
	}

	@Override
	public SLDevice getItem(int position) {
		// An empty list yields null instead of throwing; a position past the end of a non-empty
		// list still throws.
		if (mDevices.size() < 1) {
			return null;
		}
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
			convertView = View.inflate(mContext, R.layout.item_devices_list, null);
			holder = new DevicesHolder();
			holder.txtDeviceName = (TextView) convertView.findViewById(R.id.tv_device_name);
			holder.seekbLight = (SeekBar) convertView.findViewById(R.id.seekb_light);
			if (convertView instanceof ViewGroup) {
				SLFontManager.changeFonts((ViewGroup) convertView);
			}
			convertView.setTag(holder);
		} else {
			holder = (DevicesHolder) convertView.getTag();
		}
		final SLDevice mSLDevice = getItem(position);
		// A null device leaves the recycled row showing its earlier name and progress.
		if (mSLDevice != null) {
			setContent(holder, mSLDevice);

			setListener(holder, position);
		}

		return convertView;
	}

	private void setContent(DevicesHolder holder, SLDevice device) {

		SLLog.d("hxx0222", "device.getLocalDevice= " + device.getLocalDevice() + ", name: " + device.getName());
		SLLog.i("hxx0222", "device.getBrightness= " + device.getBrightness() + ", name: " + device.getName());

		holder.txtDeviceName.setText(device.getName());
		holder.seekbLight.setProgress(device.getBrightness());
	}

	private void setListener(DevicesHolder holder, int position) {
		// Tags are rewritten on every bind because a recycled row can be moved to a different
		// position.
		holder.txtDeviceName.setTag(position);
		holder.seekbLight.setTag(position);
		holder.seekbLight.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
	}

	public static class DevicesHolder {
		TextView txtDeviceName;
		SeekBar seekbLight;
	}

}
