/*
 * Drives a two-section list for choosing which devices belong to a scene: a title row, the scene
 * devices held in mDevicesCopy, a second title row, then the free devices held in
 * mFreeDevicesCopy. Tapping a device row moves it between the two working lists, after checks on
 * master devices, and updateSceneDevices and updateFreeDevices merge fresh device lists into both
 * sections by MAC address. Each device's original tag records where it started (1 for the scene, 2
 * for free), and the merges and the master checks rely on that tag. The enable, canNotify and
 * canUpdate flags gate taps and refreshes.
 */
package com.galnetia.pulseflex.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnetia.common.utils.UIUtils;
import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.manager.SLFontManager;
import com.galnetia.pulseflex.models.SLDevice;
import com.galnetia.pulseflex.models.SLZone;
import com.galnetia.pulseflex.utils.SLLog;

import java.util.ArrayList;

public class SLDevicesOperatingAdapter extends ArrayAdapter<SLDevice> {

	private Context				mContext;
	/**
	 * Lists given to the constructor or to the last update call; rows are never drawn from them,
	 * only from the copies below.
	 */
	private ArrayList<SLDevice>	mDevices;
	private ArrayList<SLDevice>	mFreeDevices;

	/**
	 * Working lists behind every row, changed by taps and updates; addAll copies references, so
	 * their devices are the caller's own objects.
	 */
	private ArrayList<SLDevice>	mDevicesCopy		= new ArrayList<SLDevice>();
	private ArrayList<SLDevice>	mFreeDevicesCopy	= new ArrayList<SLDevice>();

	/**
	 * When false, taps on non-zone rows do nothing and those rows are drawn at 0.7 alpha.
	 */
	private boolean				enable				= true;
	/**
	 * When false, updateIsEnable and both update methods return at once without changing anything.
	 */
	private boolean				canNotify			= true;
	/**
	 * Cleared for the length of an update, so an update call made during it (for example from an
	 * observer reached through notifyDataSetChanged) returns without merging.
	 */
	private boolean				canUpdate			= true;

	private OnZoneClickedListener	mOnZoneClickedListener;
	private String	mSceneTitle;

	private View.OnClickListener	mOnClickListener	= new View.OnClickListener() {

															@Override
															public void onClick(View v) {
																// The tag is the row position stored by setListener
																// when the row was bound.
																int position = (Integer) v.getTag();
																final SLDevice item = getItem(position);
																// Zone taps go to the listener even when enable is
																// false, and never move the zone between lists.
																if(mOnZoneClickedListener != null&& item!=null&& item.isZone())
																{
																	mOnZoneClickedListener.onZoneClicked((SLZone)item.getLocalDevice());
																	return;
																}

																if(enable)
																{
																	// Positions 1 through size are scene rows; with 3
																	// scene devices, 1–3 are scene rows, 4 is the free
																	// title and 5 onward are free rows.
																	if (position < mDevicesCopy.size()+ 1) {

																		// A master can only leave the scene while no device
																		// has moved from its starting section: a tag-2
																		// device in the scene list or a tag-1 device in the
																		// free list blocks it with a toast.
																		if(item.isMaster())
																		{

																			for(int i=0;i<mDevicesCopy.size();i++)
																			{
																				if(mDevicesCopy.get(i).getOriginalTag()==2)
																				{
																					String info = String.format(UIUtils.getString(R.string.toast_zone_operating), item.getName());
																					UIUtils.showToastSafe(info, Toast.LENGTH_SHORT);
																					return;
																				}
																			}

																			for(int i=0;i<mFreeDevicesCopy.size();i++)
																			{
																				final SLDevice fdc=mFreeDevicesCopy.get(i);
																				if(fdc.getOriginalTag()==1)
																				{
																					String info = String.format(UIUtils.getString(R.string.toast_zone_operating), item.getName());
																					UIUtils.showToastSafe(info, Toast.LENGTH_SHORT);
																					return;
																				}
																			}

																		}else{
																			// A non-master can only leave the scene while no
																			// master sits in the free list; the toast names that
																			// master.
																			for(int i=0;i<mFreeDevicesCopy.size();i++){
																				SLDevice fdc=mFreeDevicesCopy.get(i);
																				if(fdc.isMaster()){
																					String info = String.format(UIUtils.getString(R.string.toast_zone_operating), fdc.getName());
																					UIUtils.showToastSafe(info, Toast.LENGTH_SHORT);
																					return;
																				}
																			}
																		}
																		removeDevice(item); 
																	} else if (position > mDevicesCopy.size()+ 1) {
																		// The same rule holds for adding: a non-master
																		// cannot join the scene while a master is still
																		// free.
																		if(!item.isMaster())
																		{
																			for(int i=0;i<mFreeDevicesCopy.size();i++)
																			{
																				if(mFreeDevicesCopy.get(i).isMaster())
																				{
																					String info = String.format(UIUtils.getString(R.string.toast_zone_operating), mFreeDevicesCopy.get(i).getName());
																					UIUtils.showToastSafe(info, Toast.LENGTH_SHORT);
																					return;
																				}
																			}
																		}
																		// With exactly two devices already in the scene, the
																		// user must confirm before a third is added.
																		if(getDevicesCopy()!= null && getDevicesCopy().size() == 2){
																			showEmptySceneMacsDialog(item);
																		}else{
																			addDevice(item);
																		}
																	}
																}
															}
														};

	public void setSceneTitle(String mScene){
		this.mSceneTitle = mScene;
	}

	public void setOnZoneClickedListener(
			OnZoneClickedListener mOnZoneClickedListener) {
		this.mOnZoneClickedListener = mOnZoneClickedListener;
	}

	/**
	 * The positive button adds the device; the negative button only closes the dialog, so the
	 * device stays in the free list.
	 */
	private void showEmptySceneMacsDialog(final SLDevice item) {
		android.app.AlertDialog dialogwifi = new AlertDialog.Builder(mContext).setPositiveButton(R.string.dialog_btn_adddevice, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				addDevice(item);
			}
		}).setNegativeButton(R.string.dialog_btn_canceladddevice, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setMessage(R.string.dialog_msg_adddevice).create();
		dialogwifi.show();
	}

	/**
	 * The base adapter gets no items, so every list method it would use is overridden here. Scene
	 * devices are tagged 1 and free devices 2; because the copies share those objects, the tags
	 * are visible through the copies too.
	 */
	public SLDevicesOperatingAdapter(Context context, int resource, ArrayList<SLDevice> devices, ArrayList<SLDevice> freeDevices) {
		super(context, resource);
		this.mContext = context;
		this.mDevices = devices;
		this.mFreeDevices = freeDevices;
		mDevicesCopy.addAll(mDevices);
		mFreeDevicesCopy.addAll(mFreeDevices);
		for(SLDevice dc:mDevicesCopy)
		{
			dc.setOriginalTag(1);
		}
		for(SLDevice df:mFreeDevices){
			df.setOriginalTag(2);
		}
	}

	public interface OnZoneClickedListener
	{
		public void onZoneClicked(SLZone mZone);
	}

	/**
	 * Returns the live working list, so changes made by a caller alter the rows directly.
	 */
	public ArrayList<SLDevice> getDevicesCopy(){
		return mDevicesCopy;
	}


	public ArrayList<SLDevice> getFreeDevicesCopy(){
		return mFreeDevicesCopy;
	}


	/**
	 * Two extra rows for the section titles; 3 scene and 2 free devices give 7 rows.
	 */
	@Override
	public int getCount() {
		return (mDevicesCopy.size() + mFreeDevicesCopy.size() + 2);
	}

	/**
	 * The device is appended to the scene list and gets a temporary name from the scene title and
	 * the last two MAC groups: title "Kitchen" and MAC "AA:BB:CC:DD:EE:FF" give "Kitchen_EE_FF".
	 * No name is set if the title or MAC is empty or the MAC has fewer than two colon-separated
	 * parts.
	 */
	private void addDevice(SLDevice item){
		mFreeDevicesCopy.remove(item);
		if(TextUtils.isEmpty(mSceneTitle) == false && TextUtils.isEmpty(item.getMacAddress()) == false){
			String[] tempStr = item.getMacAddress().split(":");
			if(tempStr.length >= 2){
				item.getLocalDevice().setTempName(mSceneTitle+"_"+tempStr[tempStr.length - 2]+"_"+tempStr[tempStr.length - 1]);
			}
		}
		mDevicesCopy.add(item);
		notifyDataSetChanged();
	}

	/**
	 * The temporary name is cleared and the device is appended to the end of the free list.
	 */
	private void removeDevice(SLDevice item){
		mDevicesCopy.remove(item);
		item.getLocalDevice().setTempName("");
		mFreeDevicesCopy.add(item);
		notifyDataSetChanged();
	}

	/**
	 * With 3 scene devices: position 0 and 4 are titles and return null, 1–3 map to
	 * mDevicesCopy[0–2], and 5 maps to mFreeDevicesCopy[0].
	 */
	@Override
	public SLDevice getItem(int position) {
		SLDevice mDevice = null;
		if (position == mDevicesCopy.size() + 1 || position == 0) {
			// title rows have no device
		} else if (position > mDevicesCopy.size() + 1) {
			int tposition=position - mDevicesCopy.size() - 2;
			mDevice = mFreeDevicesCopy.get(tposition);
		} else {
			mDevice = mDevicesCopy.get(position - 1);
		}
		return mDevice;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the two values getItemViewType returns, so a recycled row is always reused
		// for a row of the same layout.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// 1 marks the two title rows, 0 every device row.
		int type = 0;
		if (position == mDevicesCopy.size() + 1 || position == 0) {
			type = 1;
		}
		return type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DevicesHolder holder;
		int type = getItemViewType(position);
		// A view is inflated only when none is recycled; its holder is kept in the view tag so
		// later binds skip findViewById.
		if (convertView == null) {
			if (type == 1) {
				convertView = View.inflate(mContext, R.layout.item_lights_operating_free, null);
				holder = new DevicesHolder();
				holder.tv_device_list_title = (TextView) convertView.findViewById(R.id.tv_device_list_title);
				if (convertView instanceof ViewGroup) {
					SLFontManager.changeFonts((ViewGroup) convertView);
				}
				convertView.setTag(holder);
			} else {
				convertView = View.inflate(mContext, R.layout.item_lights_operating, null);
				holder = new DevicesHolder();
				holder.txtDeviceName = (TextView) convertView.findViewById(R.id.tv_device_name);
				holder.ivAddOrRemoveIcon = (ImageView) convertView.findViewById(R.id.iv_add_or_remove);
				holder.ivFlexIcon = (ImageView) convertView.findViewById(R.id.iv_flex_icon);
				holder.tv_operating = (TextView) convertView.findViewById(R.id.tv_operating);
				holder.rl_root_item = (RelativeLayout) convertView.findViewById(R.id.rl_root_item);
				if (convertView instanceof ViewGroup) {
					SLFontManager.changeFonts((ViewGroup) convertView);
				}
				convertView.setTag(holder);
			}
		} else {
			holder = (DevicesHolder) convertView.getTag();
		}
		if (position == mDevicesCopy.size() + 1 || position == 0) {
			setTitleContent(holder, position);
		} else {
			SLDevice device = getItem(position);
			// Returns the unbound view if the position maps to no device.
			if (device == null) {
				return convertView;
			}
			setContent(holder, device, position);
			setListener(holder, position);
			// Zone rows keep full opacity even while taps are disabled.
			if (device.isZone() == false) {
				convertView.setAlpha(enable ?1 : 0.7f);
			}
		}
		return convertView;
	}

	private void setTitleContent(DevicesHolder holder, int position) {
		if (position == 0) {
			holder.tv_device_list_title.setText(R.string.scene_lights);
		} else {
			holder.tv_device_list_title.setText(R.string.free_lights);
		}
	}

	/**
	 * Free rows offer "add" (or "release group" for a zone) and scene rows offer "remove"; the
	 * title position never reaches here.
	 */
	private void setContent(DevicesHolder holder, SLDevice device, int position) {
		holder.txtDeviceName.setText(device.getName());
		if (position > mDevicesCopy.size()+ 1) {
			if (device.isZone()) {
				holder.ivAddOrRemoveIcon.setImageResource(R.drawable.release_group);
				holder.ivFlexIcon.setImageResource(R.drawable.light_group);
				holder.tv_operating.setText(R.string.release_group);
				holder.tv_operating.setVisibility(View.VISIBLE);
			} else {
				holder.ivAddOrRemoveIcon.setImageResource(R.drawable.add);
				holder.ivFlexIcon.setImageResource(R.drawable.flex_list);
				holder.tv_operating.setText(R.string.add_to_scene);
				holder.tv_operating.setVisibility(View.VISIBLE);
			}
		} else if (position < mDevicesCopy.size()+ 1) {
			holder.ivAddOrRemoveIcon.setImageResource(R.drawable.remove);
			holder.ivFlexIcon.setImageResource(R.drawable.flex_list);
			holder.tv_operating.setText(R.string.remove_from_scene);
			holder.tv_operating.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * Every bound view stores its position, but only the root layout gets the click listener,
	 * which reads the tag back.
	 */
	private void setListener(DevicesHolder holder, int position) {
		holder.txtDeviceName.setTag(Integer.valueOf(position));
		holder.ivAddOrRemoveIcon.setTag(Integer.valueOf(position));
		holder.rl_root_item.setTag(Integer.valueOf(position));
		holder.rl_root_item.setOnClickListener(mOnClickListener);
	}

	/**
	 * Ignored while canNotify is false, so enable keeps its old value.
	 */
	public synchronized void updateIsEnable(boolean isEnable) {
		if (this.canNotify == false) {
			return;
		}
		this.enable = isEnable;
		notifyDataSetChanged();
	}

	public void setCanNotify(boolean canNotify) {
		this.canNotify = canNotify;
	}

	/**
	 * Runs three passes over devices tagged 2: in each working list, a device whose MAC matches
	 * (case-insensitively) one in freeDevices is replaced in place by the new object, and one with
	 * no match is removed; any freeDevices entry whose MAC was not seen goes to the end of the
	 * free list. Tag-1 devices are left alone, so a device the user moved into the scene stays
	 * there if it is still free.
	 */
	public synchronized void updateFreeDevices(ArrayList<SLDevice> freeDevices) {
		SLLog.v(TAG, "in updateFreeDevices!!! canUpdate= " + canUpdate+ ", canNotify= " + canNotify);
		if ((canNotify == false) || (canUpdate == false)) {
			return;
		}
		canUpdate = false;
		this.mFreeDevices = freeDevices;
		ArrayList<SLDevice> tempFreeDevices = new ArrayList<SLDevice>();
		ArrayList<SLDevice> tempAddFreeDevices = new ArrayList<SLDevice>();
		ArrayList<SLDevice> tempRemoveFreeDevices = new ArrayList<SLDevice>();
		for (int i = 0; i < mDevicesCopy.size(); i++) {
			SLDevice dc = mDevicesCopy.get(i);
			if (dc.getOriginalTag() == 2) {
				boolean needRemove = true;
				for (int j = 0; j < freeDevices.size(); j++) {
					SLDevice slDevice = freeDevices.get(j);
					if (dc.getMacAddress().equalsIgnoreCase(slDevice.getMacAddress())) {
						SLLog.i(TAG, "updateFreeDevices>>> mDevicesCopy[replace]: deviceName= "+ slDevice.getName());
						slDevice.setOriginalTag(2);
						int index = mDevicesCopy.indexOf(dc);
						// Adding at index and then removing index+1 swaps the object while keeping
						// its place and the list size, so the loop index stays valid.
						mDevicesCopy.add(index, slDevice);
						mDevicesCopy.remove(index + 1);
						needRemove = false;
					}
				}
				if (needRemove) {
					SLLog.e(TAG, "updateFreeDevices>>> mDevicesCopy[remove]: deviceName= "+ dc.getName());
					tempRemoveFreeDevices.add(dc);
				}
				// The old device is recorded whatever the outcome; its MAC keeps the last pass
				// from adding the same device a second time.
				tempFreeDevices.add(dc);
			}
		}
		// Removal is deferred until after the loop so indices do not shift while it iterates.
		mDevicesCopy.removeAll(tempRemoveFreeDevices);
		tempRemoveFreeDevices.clear();
		for (int i = 0; i < mFreeDevicesCopy.size(); i++) {
			SLDevice df = mFreeDevicesCopy.get(i);
			if (df.getOriginalTag() == 2) {
				boolean needRemove = true;
				for (int j = 0; j < freeDevices.size(); j++) {
					SLDevice slDevice = freeDevices.get(j);
					if (df.getMacAddress().equalsIgnoreCase(slDevice.getMacAddress())) {
						SLLog.i(TAG, "updateFreeDevices>>> mFreeDevicesCopy[replace]: deviceName= "+ slDevice.getName());
						slDevice.setOriginalTag(2);
						int index = mFreeDevicesCopy.indexOf(df);
						mFreeDevicesCopy.add(index, slDevice);
						mFreeDevicesCopy.remove(index + 1);
						needRemove = false;
					}
				}
				if (needRemove) {
					SLLog.e(TAG, "updateFreeDevices>>> mFreeDevicesCopy[remove]: deviceName= "+ df.getName());
					tempRemoveFreeDevices.add(df);
				}
				tempFreeDevices.add(df);
			}
		}
		mFreeDevicesCopy.removeAll(tempRemoveFreeDevices);
		for (int i = 0; i < freeDevices.size(); i++) {
			SLDevice slDevice = freeDevices.get(i);
			boolean needAdd = true;
			for (int j = 0; j < tempFreeDevices.size(); j++) {
				SLDevice tsd = tempFreeDevices.get(j);
				if (slDevice.getMacAddress().equalsIgnoreCase(tsd.getMacAddress())) {
					needAdd = false;
				}
			}
			if (needAdd) {
				SLLog.e(TAG, "updateFreeDevices>>> mFreeDevicesCopy[add]: deviceName= "+ slDevice.getName());
				slDevice.setOriginalTag(2);
				tempAddFreeDevices.add(slDevice);
			}
		}
		mFreeDevicesCopy.addAll(tempAddFreeDevices);
		notifyDataSetChanged();
		canUpdate = true;
	}

	/**
	 * Mirrors updateFreeDevices for devices tagged 1: matches are replaced in place, unmatched
	 * ones are removed from whichever list holds them, and scene devices seen for the first time
	 * are tagged 1 and appended to the scene list.
	 */
	public synchronized void updateSceneDevices(
			ArrayList<SLDevice> sceneDevices) {
		SLLog.v(TAG, "in updateSceneDevices!!! canUpdate= " + canUpdate
				+ ", canNotify= " + canNotify);
		if ((canNotify == false) || (canUpdate == false)) {
			return;
		}
		canUpdate = false;
		this.mDevices = sceneDevices;
		ArrayList<SLDevice> tempSceneDevices = new ArrayList<SLDevice>();
		ArrayList<SLDevice> tempAddSceneDevices = new ArrayList<SLDevice>();
		ArrayList<SLDevice> tempRemoveSceneDevices = new ArrayList<SLDevice>();
		for (int i = 0; i < mDevicesCopy.size(); i++) {
			SLDevice dc = mDevicesCopy.get(i);
			if (dc.getOriginalTag() == 1) {
				boolean needRemove = true;
				for (int j = 0; j < sceneDevices.size(); j++) {
					SLDevice slDevice = sceneDevices.get(j);
					if (dc.getMacAddress().equalsIgnoreCase(slDevice
							.getMacAddress())) {
						SLLog.i(TAG,
								"updateSceneDevices>>> mDevicesCopy[replace]: deviceName= "
										+ slDevice.getName());
						slDevice.setOriginalTag(1);
						int index = mDevicesCopy.indexOf(dc);
						mDevicesCopy.add(index, slDevice);
						mDevicesCopy.remove(index + 1);
						needRemove = false;
					}
				}
				if (needRemove) {
					SLLog.e(TAG,
							"updateSceneDevices>>> mDevicesCopy[remove]: deviceName= "
									+ dc.getName());
					tempRemoveSceneDevices.add(dc);
				}
				tempSceneDevices.add(dc);
			}
		}
		mDevicesCopy.removeAll(tempRemoveSceneDevices);
		tempRemoveSceneDevices.clear();
		for (int i = 0; i < mFreeDevicesCopy.size(); i++) {
			SLDevice df = mFreeDevicesCopy.get(i);
			if (df.getOriginalTag() == 1) {
				boolean needRemove = true;
				for (int j = 0; j < sceneDevices.size(); j++) {
					SLDevice slDevice = sceneDevices.get(j);
					if (df.getMacAddress().equalsIgnoreCase(slDevice
							.getMacAddress())) {
						SLLog.i(TAG,
								"updateSceneDevices>>> mFreeDevicesCopy[replace]: deviceName= "
										+ slDevice.getName());
						slDevice.setOriginalTag(1);
						int index = mFreeDevicesCopy.indexOf(df);
						mFreeDevicesCopy.add(index, slDevice);
						mFreeDevicesCopy.remove(index + 1);
						needRemove = false;
					}
				}
				if (needRemove) {
					SLLog.e(TAG,
							"updateSceneDevices>>> mFreeDevicesCopy[remove]: deviceName= "
									+ df.getName());
					tempRemoveSceneDevices.add(df);
				}
				tempSceneDevices.add(df);
			}
		}
		mFreeDevicesCopy.removeAll(tempRemoveSceneDevices);
		for (int i = 0; i < sceneDevices.size(); i++) {
			SLDevice slDevice = sceneDevices.get(i);
			boolean needAdd = true;
			for (int j = 0; j < tempSceneDevices.size(); j++) {
				SLDevice tsd = tempSceneDevices.get(j);
				if (slDevice.getMacAddress()
						.equalsIgnoreCase(tsd.getMacAddress())) {
					needAdd = false;
				}
			}
			if (needAdd) {
				SLLog.e(TAG, "updateSceneDevices>>> mDevicesCopy[add]: deviceName= "+ slDevice.getName());
				slDevice.setOriginalTag(1);
				tempAddSceneDevices.add(slDevice);
			}
		}
		mDevicesCopy.addAll(tempAddSceneDevices);
		notifyDataSetChanged();
		canUpdate = true;
	}

	/**
	 * Empties only the working lists; mDevices, mFreeDevices and the devices' tags are left as
	 * they were.
	 */
	public void clearDevices() {
		mDevicesCopy.clear();
		mFreeDevicesCopy.clear();
		notifyDataSetChanged();
	}

	/**
	 * Title rows fill only tv_device_list_title; device rows fill all the other fields.
	 */
	public static class DevicesHolder {
		TextView	txtDeviceName;
		TextView	tv_device_list_title;
		TextView	tv_operating;
		ImageView	ivAddOrRemoveIcon;
		ImageView	ivFlexIcon;
		RelativeLayout rl_root_item;
	}

	private static final String	TAG	= SLDevicesOperatingAdapter.class.getSimpleName();


}
