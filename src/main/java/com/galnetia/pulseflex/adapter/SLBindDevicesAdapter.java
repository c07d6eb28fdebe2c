/*
 * ArrayAdapter that ignores its own storage and shows cloud devices followed by local devices as
 * one list. Each row has a name and a button. Cloud items get the unbind label and local items get
 * the bind label, each with its own text color. A button click reports the view id and the row
 * position to one listener that is set from outside. Setting either list refreshes the view.
 */
package com.galnetia.pulseflex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.SLPulseFlexApp;
import com.galnetia.pulseflex.manager.SLFontManager;
import com.galnetia.pulseflex.models.SLCloudDevice;
import com.galnetia.pulseflex.models.SLCloudZone;
import com.galnetia.pulseflex.models.SLSmartDevice;
import com.galnetia.pulseflex.models.SLZone;

import java.util.ArrayList;

/**
 * @Description 绑定或解绑设备适配器
 *
 */
public class SLBindDevicesAdapter extends ArrayAdapter {
	private Context mContext;
	private View.OnClickListener mOnClickListener;
	/// Cloud设备数组
	private ArrayList<SLCloudDevice> mCloudDevices;
	///局域网设备数组
	private ArrayList<SLSmartDevice> mLocalDevices;
	///绑定或解绑设备接口
	private OnBindOrUnbindDeviceClickListener OnBindOrUnbindDeviceClickListener;
	
	public static class BindOrUndbindDeviceHolder{
		TextView txtDeviceName;
		Button btnBindOrUnbind;
	}
	
	public SLBindDevicesAdapter(Context context, int resource) {
		super(context, resource);
		this.mContext= context;
		
		// One listener is shared by all rows. It reads the row position from the tag that
		// setListener sets, and it needs OnBindOrUnbindDeviceClickListener to be set before any
		// button is clicked.
		mOnClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OnBindOrUnbindDeviceClickListener.onBindOrUnbind(v.getId(), (Integer)v.getTag());
			}
		};
		
	}

	public void setOnBindOrUnbindDeviceClickListener(OnBindOrUnbindDeviceClickListener listener){
		this.OnBindOrUnbindDeviceClickListener = listener;
	}
	
	public void setCloudDevices(ArrayList<SLCloudDevice> cloudDevices){
		this.mCloudDevices = cloudDevices;
		notifyDataSetChanged();
	}
	
	public void setLocalDevices(ArrayList<SLSmartDevice> localDevices){
		this.mLocalDevices = localDevices;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int size = 0;
		// A null or empty list adds 0, so the count is the cloud size plus the local size.
		if(mCloudDevices != null) size = mCloudDevices.isEmpty() ? 0 : mCloudDevices.size();
		if(mLocalDevices != null){
			size += mLocalDevices.isEmpty() ? 0 : mLocalDevices.size();
		}
		return size;
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;
		// Cloud devices take the first positions and local devices follow. With 3 cloud and 2
		// local devices, position 4 maps to local index 4 - 3 = 1. When the cloud list is
		// non-empty and the local list is null or empty, a position past the cloud list gives
		// null.
		if(mCloudDevices != null && !mCloudDevices.isEmpty()){
			if(position < mCloudDevices.size()){
				obj = mCloudDevices.get(position);
			}else {
				if(mLocalDevices != null && !mLocalDevices.isEmpty()){
					int postion = position - mCloudDevices.size();
					obj = mLocalDevices.get(postion);
				}
			}
		}else {
			if(mLocalDevices != null && !mLocalDevices.isEmpty())
				obj = mLocalDevices.get(position);
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BindOrUndbindDeviceHolder holder;
		if(convertView == null){
			convertView = View.inflate(mContext, R.layout.item_bind_devices_list, null);
			holder = new BindOrUndbindDeviceHolder();
			holder.txtDeviceName = (TextView) convertView.findViewById(R.id.tv_device_name);
			holder.btnBindOrUnbind = (Button) convertView.findViewById(R.id.btn_bindOrUnbind);
			if(convertView instanceof ViewGroup){
				SLFontManager.changeFonts((ViewGroup)convertView);
			}
			convertView.setTag(holder);
		}else{
			holder = (BindOrUndbindDeviceHolder) convertView.getTag();
		}
		
		// When getItem returns null, no branch in setContent matches, and a recycled row keeps its
		// previous text.
		Object obj = getItem(position);
		setContent(holder, obj);
		setListener(holder, position);
		return convertView;
	}
	/**
	 * 设置文字状态
	 * @param holder
	 * @param obj
     */
	private void setContent(BindOrUndbindDeviceHolder holder, Object obj){
		// SLCloudZone is tested before SLCloudDevice, and SLZone before SLSmartDevice, so if one
		// extends the other, the more specific branch wins.
		if(obj instanceof SLCloudZone){
			SLCloudZone zone = (SLCloudZone)obj;
			holder.txtDeviceName.setText(zone.getName());
			holder.btnBindOrUnbind.setTextColor(SLPulseFlexApp.getInstance().getResources().getColor(R.color.color_ea2839));
			holder.btnBindOrUnbind.setText(R.string.btn_unbind_device);
		} else if (obj instanceof SLCloudDevice) {
			SLCloudDevice cloudDevice = (SLCloudDevice)obj;
			holder.txtDeviceName.setText(cloudDevice.getName());
			holder.btnBindOrUnbind.setTextColor(SLPulseFlexApp.getInstance().getResources().getColor(R.color.color_ea2839));
			holder.btnBindOrUnbind.setText(R.string.btn_unbind_device);
		}else if(obj instanceof SLZone){
			//绑定状态
			holder.txtDeviceName.setText(((SLZone)obj).getZoneName());
			holder.btnBindOrUnbind.setTextColor(SLPulseFlexApp.getInstance().getResources().getColor(R.color.color_000000));
			holder.btnBindOrUnbind.setText(R.string.btn_bind_device);
		}else if(obj instanceof SLSmartDevice){
			//绑定状态
			holder.txtDeviceName.setText(((SLSmartDevice)obj).getName());
			holder.btnBindOrUnbind.setTextColor(SLPulseFlexApp.getInstance().getResources().getColor(R.color.color_000000));
			holder.btnBindOrUnbind.setText(R.string.btn_bind_device);
		}
	}
	/**
	 * 设置监听按钮
	 * @param holder
	 * @param	position
	 */
	private void setListener(BindOrUndbindDeviceHolder holder, int position) {

		// Tags are reset on every getView because recycled rows would otherwise report an earlier
		// position.
		holder.txtDeviceName.setTag(position);
		holder.btnBindOrUnbind.setTag(position);
		holder.btnBindOrUnbind.setOnClickListener(mOnClickListener);
	}
	/**
	 * 	BindOrUnbindDeviceClickListener
	 *
	 */
	public interface OnBindOrUnbindDeviceClickListener{
		/**
		 * Only the bind/unbind button gets the listener, so btnId is that button's view id.
		 */
		void onBindOrUnbind(int btnId, int position);
	}
	
	/**
	 * 移除Cloud设备
	 * @param obj
     */
	public void removeDevice(Object obj){
		// Only SLCloudDevice objects are removed from the cloud list, matched by equals, which
		// needs mCloudDevices to be non-null. Any other non-null object only triggers a refresh.
		if(obj != null){
			if(obj instanceof SLCloudDevice){
				mCloudDevices.remove((SLCloudDevice)obj);
			}
			notifyDataSetChanged();
		}
	}
}
