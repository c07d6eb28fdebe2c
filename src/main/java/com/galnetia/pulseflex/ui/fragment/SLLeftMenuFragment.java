/*
 * Builds the side menu that shows the user's nickname, a count of free devices and a list of
 * scenes that can be switched to, added or removed. onCreateSubFragmentView binds the views and
 * copies the scenes held by SLDeviceManager into mScenes, the list behind the adapter; later
 * changes arrive through onScenesChange and the free-device listener. Removing a scene goes
 * through a confirm dialog and then removeScene. For a zone scene, that method first dissolves the
 * zone and polls on a background thread until every member device is listed again, and only then
 * runs SLDelSceneTask. The loading dialog is toggled rather than set, so each show must be matched
 * by exactly one later call that hides it.
 */
package com.galnetia.pulseflex.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galnetia.common.manager.NetManager;
import com.galnetia.common.utils.UIUtils;
import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.SLPulseFlexApp;
import com.galnetia.pulseflex.adapter.SLLeftMenuScenesAdapter;
import com.galnetia.pulseflex.controller.SLSmartDeviceController;
import com.galnetia.pulseflex.controller.SLZoneController;
import com.galnetia.pulseflex.info.SLUserInfo;
import com.galnetia.pulseflex.manager.SLDeviceManager;
import com.galnetia.pulseflex.manager.SLUpnpManager;
import com.galnetia.pulseflex.models.SLDevice;
import com.galnetia.pulseflex.models.SLScene;
import com.galnetia.pulseflex.models.SLSmartDevice;
import com.galnetia.pulseflex.models.SLZone;
import com.galnetia.pulseflex.task.SLDelSceneTask;
import com.galnetia.pulseflex.ui.activity.SLAddSceneChoseSceneActivity;
import com.galnetia.pulseflex.ui.activity.SLChangeUsernameActivity;
import com.galnetia.pulseflex.ui.activity.SLMainActivity;
import com.galnetia.pulseflex.ui.activity.SLTitleBarConfig;
import com.galnetia.pulseflex.ui.dialog.SLLoadingProgressDialog;
import com.galnetia.pulseflex.utils.SLLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click, adapter, nickname, delete-task and scene-change listener, so all of these
 * callbacks update the same views and adapter.
 */
public class SLLeftMenuFragment extends SLBaseFragment implements
		SLLeftMenuScenesAdapter.RemoveIconChangeListener, View.OnClickListener,
		SLChangeUsernameActivity.OnAfterChangeNicknameListener,
		SLLeftMenuScenesAdapter.OnSceneItemClickListener, SLDelSceneTask.DelSceneListener,
		SLDeviceManager.OnScenesChangeListener {
	
	private static final String TAG = SLLeftMenuFragment.class.getSimpleName();

	private TextView mTvUsername;
	private LinearLayout mLLAccount;
	private ListView mLvScene;
	private TextView mTvEdit;
	private ImageView mIvAddScene;
	private TextView mTvAddScene;
	/**
	 * Backing list handed to the adapter; it is filled once at view creation, and later edits go
	 * through the adapter's addScene and removeScene.
	 */
	private ArrayList<SLScene> mScenes = new ArrayList<SLScene>();
	private SLLeftMenuScenesAdapter mScenesAdapter;
	
	private TextView mTvFreeFlexCount;
	
	/**
	 * Created lazily by showOrHideLoadingDialog and reused for every removal.
	 */
	private SLLoadingProgressDialog mLoadingProgressDialog;
	

	@Override
	protected void onInit() {
		// Registered here, while the free-device listener is dropped in onDestroy, so its lifetime
		// follows the fragment rather than its view.
		SLChangeUsernameActivity.setOnAfterChangeNicknameListener(this);
		SLDeviceManager.getInstance().addOnFreeDeviceListener(onFreeDeviceListener);
	}

	@Override
	protected void onLoadData() {

	}

	@Override
	protected void onRefreshView() {

	}

	@Override
	protected void onTitleBarBtnClick(View v, SLTitleBarConfig.TitleBtnClickState clickState) {

	}

	@Override
	protected SLTitleBarConfig getSLTitleBarConfig() {
		return new SLTitleBarConfig().setShowTitleBar(false);
	}

	@Override
	protected View onCreateSubFragmentView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
		// Registered when the view is built and removed in onDestroyView, so scene changes only
		// reach the adapter while the views exist.
		SLDeviceManager.getInstance().setOnScenesChangeListener(this);
		
		SLLog.e("hxx-mainActivity-destroy", "SLLeftMenuFragment onCreateSubFragmentView.");
		
		View view = View.inflate(getActivity(), R.layout.fragment_leftmenu, null);

		mLLAccount = (LinearLayout) view.findViewById(R.id.fragmentLeftmenu_ll_account);
		mTvUsername = (TextView) view.findViewById(R.id.fragmentLeftMenu_tv_username);
		mLvScene = (ListView) view.findViewById(R.id.fragmentLeftmenu_lv_scene);
		mTvEdit = (TextView) view.findViewById(R.id.fragmentLeftmenu_tv_editScene);
		mIvAddScene = (ImageView) view.findViewById(R.id.fragmentLeftmenu_iv_add);
		mTvAddScene = (TextView) view.findViewById(R.id.fragmentLeftMenu_tv_add);
		
		mTvFreeFlexCount = (TextView) view.findViewById(R.id.fragmentLeftMenu_tv_freeflexnumber);

		setNickname();
		
		// 设置自由灯数量
		int count = SLDeviceManager.getInstance().getFreeDevices().size();
		// The count both picks the plural form and fills the format argument; for example, a count
		// of 1 selects the singular text and prints 1.
		String text = getResources().getQuantityString(R.plurals.info_freedevice_count, count, count);
		mTvFreeFlexCount.setText(text);

		ArrayList<SLScene> scenes = SLDeviceManager.getInstance().getScenes();
		mScenes.addAll(scenes);
		
		mScenesAdapter = new SLLeftMenuScenesAdapter(SLPulseFlexApp.getInstance(), 
				R.layout.item_leftmenu_scenes, mScenes);
		mScenesAdapter.setOnSceneItemClickListener(this);
		mScenesAdapter.setRemoveIconChangeListener(this);
		mLvScene.setAdapter(mScenesAdapter);

		mLLAccount.setOnClickListener(this);
		mTvEdit.setOnClickListener(this);
		mIvAddScene.setOnClickListener(this);
		mTvAddScene.setOnClickListener(this);
		
		if (mTvEdit != null) {
			// Edit is shown only when more than one scene exists, since removing the last scene is
			// refused in onSceneItemClick; with 1 scene it is GONE.
			mTvEdit.setVisibility((mScenesAdapter.getCount() > 1) ? View.VISIBLE : View.GONE);
		}
		
		// 监听删除图标是否显示动作
		if (getActivity() != null && getActivity() instanceof SLMainActivity) {
			((SLMainActivity)getActivity()).setOnLeftMenuAdapterListener(
					onLeftMenuAdapterListener);
		}

		return view;
	}
	
	private void setNickname() {
		String userName = SLUserInfo.getInstance().getNickName();
		mTvUsername.setText(userName);
	}
	
	/**
	 * Does nothing when the fragment is detached or hosted by another activity.
	 */
	private void switchFragment(SLFragmentDisplayOption fragment){
		if(getActivity() != null && getActivity() instanceof SLMainActivity){
			SLMainActivity ma = (SLMainActivity) getActivity();
			ma.switchContentFragment(fragment);
		}
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.fragmentLeftmenu_ll_account:
				switchFragment(SLFragmentDisplayOption.FRAGMENT_ACCOUNT);
				break;
			case R.id.fragmentLeftmenu_tv_editScene:
				// Toggles remove mode; the Edit label is switched separately in showOrHideChange,
				// the remove-icon listener registered with the adapter.
				mScenesAdapter.setShowRemoveIcon(!mScenesAdapter.isShowRemoveIcon());
				break;
			case R.id.fragmentLeftmenu_iv_add:
			case R.id.fragmentLeftMenu_tv_add:
				// Remove mode is closed before the add screen opens, so the list is not left in
				// that mode on return.
				if (mScenesAdapter.isShowRemoveIcon()) {
					mScenesAdapter.setShowRemoveIcon(false);
				}
				startActivity(new Intent(getActivity(), SLAddSceneChoseSceneActivity.class));
				break;

			default:
				break;
		}
	}

	@Override
	public void showOrHideChange(final boolean isShowRemoveIcon) {
		// The label change is posted instead of made inline, so it runs through the fragment's
		// post helper whatever thread the adapter calls from.
		post(new Runnable() {

			@Override
			public void run() {
				if (isShowRemoveIcon) {
					mTvEdit.setText(R.string.finish);
				} else {
					mTvEdit.setText(R.string.fragment_leftmenu_tv_edit_scene);
				}
			}
		});
	}

	@Override
	public void onAfterChangNickname() {
		// 让左侧Fragment中的姓名也改变
		setNickname();
	}

	@Override
	public void onSceneItemClick(int id, int position) {
		switch (id) {
			case R.id.rl_item:
				switchScene(position);
				break;
			case R.id.iv_remove:
				final SLScene item = mScenesAdapter.getItem(position);
				//删除场景时，如果已经只剩下最后一个场景
				if (SLDeviceManager.getInstance().getScenes().size() == 1) {
					mScenesAdapter.setShowRemoveIcon(false);
				} else {
					if (getActivity() != null && getActivity() instanceof SLMainActivity) {
						new AlertDialog.Builder(getActivity())
							.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Confirm starts the removal and closes remove mode; Cancel
									// below only closes remove mode.
									dialog.dismiss();
									removeScene(item);
									mScenesAdapter.setShowRemoveIcon(false);
								}
							})
							.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									mScenesAdapter.setShowRemoveIcon(false);
								}
							}).setMessage(R.string.dialog_info_remove_scene)
							.create()
							.show();
					}
				}
				break;

			default:
				break;
		}
	}
	
	/**删除Zone的最大等待时间*/
	protected static final long DELETE_ZONE_TIME_OUT = 1 * 60 * 1000; // 一分钟
	/**
	 * MAC addresses of the zone master and its clients, rebuilt for each removal and read by the
	 * polling thread; the wait is bounded by DELETE_ZONE_TIME_OUT, 60000 ms.
	 */
	private List<String> mDesMacList = new ArrayList<String>();

	/**
	 * 移除Scene
	 * @param item
	 *  1,如果删除的是Zone，则需要等待此Zone的最终状态才能确定;
	 *  2,如果删除的不是Zone,则直接请求删除;
	 */
	private void removeScene(final SLScene item) {
		// Returns before the loading dialog is shown, so no dialog is left open when the network
		// is down.
		boolean currentNetAvailable = NetManager.getInstance().isCurrentNetAvailable();
		if (!currentNetAvailable) {
			this.showToastSafe(R.string.toast_check_network, Toast.LENGTH_SHORT);
			return;
		}
		
		// Opens the loading dialog; every later path must toggle it once more, either directly or
		// through onDelSceneFinish.
		post(new Runnable() {
			
			@Override
			public void run() {
				showOrHideLoadingDialog();
			}
		});
		
		mDesMacList.clear();
		final SLDevice device = item.getDevice();
		// A scene that is empty or has no device is deleted at once, with no zone handling.
		if (item.isEmptyScene() || (!item.isEmptyScene() && device == null)) {
			SLDelSceneTask task = new SLDelSceneTask();
			task.setId(item.getId() + "");
			task.setScene(item);
			task.setListener(this);
			task.executeLongTask();
			return;
		}
		
		//设备是普通设备
		if (!device.isZone()) {
			SLDelSceneTask task = new SLDelSceneTask();
			task.setId(item.getId() + "");
			task.setScene(item);
			task.setListener(this);
			task.executeLongTask();
			return;
		}
		
		// Only the local device is used below; a zone with no local device cannot be dissolved, so
		// the removal stops.
		final SLSmartDevice localDevice = device.getLocalDevice();
		device.getCloudDevice();
		
		if (localDevice == null) {
		    UIUtils.showToastSafe(R.string.toast_no_found_local_device, Toast.LENGTH_SHORT);
		    // Toggles the loading dialog opened above, which closes it.
		    showOrHideLoadingDialog();
			return;
		}
		
		// Assumes a zone's local device is an SLZone, whose master and clients give the MACs to
		// wait for.
		final SLZone zone = (SLZone) localDevice;
		mDesMacList.add(zone.getMasterSmartDevice().getMacAddress());
		for (SLSmartDevice sd : zone.getClientSmartDevices()) {
			mDesMacList.add(sd.getMacAddress());
		}
		
		// Sleeping and polling run on a separate thread so the UI is not blocked for up to a
		// minute.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				boolean isSuccess = false;
				long startDeleteZoneTime = System.currentTimeMillis();
				// Dissolves the zone through UPnP on the master's UUID and drops it from the zone
				// controller before waiting for the members.
				SLUpnpManager.getInstance().deleteZone(zone.getMasterSmartDevice().getUuid());
				SLZoneController.getInstance().removeZone(zone.getSsid());
				
				try {
					// Gives the devices 3 s before the first check.
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				// 等待组内所有单灯重新上线
				while ((System.currentTimeMillis() - startDeleteZoneTime) < DELETE_ZONE_TIME_OUT) {
					int count = 0;
					ArrayList<SLSmartDevice> smartDevices 
						= SLSmartDeviceController.getInstance().getSmartDevices();
					for (SLSmartDevice sd : smartDevices) {
						for (String mac : mDesMacList) {
							if (sd.getMacAddress().equalsIgnoreCase(mac)) {
								count++;
							}
						}
					}
                    if (count == mDesMacList.size()) {
                        SLLog.e("hxx-zoneoperating", "succsess>> to network!! count :: " + count);
                        isSuccess = true;
                        
                        break;
                    }
					SystemClock.sleep(2000);
				}
				
				// The delete task is posted back to the fragment's thread; its result reaches
				// onDelSceneFinish, which closes the dialog.
				if (isSuccess) {
					post(new Runnable() {
						
						@Override
						public void run() {
							SLDelSceneTask task = new SLDelSceneTask();
							task.setId(item.getId() + "");
							task.setScene(item);
							task.setListener(SLLeftMenuFragment.this);
							task.executeLongTask();
						}
					});
					
				} else {
					// On timeout only the dialog is closed; the scene stays in the list.
					post(new Runnable() {
						
						@Override
                        public void run() {
                            showOrHideLoadingDialog();
                        }
                    });
				    SLLog.e("hxx-zoneoperating", "等待所有单灯上线超时，删除组失败！！！！");
				}
			}
		}).start();
	}
	
	/**
	 * Shows the dialog when hidden and hides it when shown, so calls must alternate; it is a no-op
	 * while the fragment is detached.
	 */
	private void showOrHideLoadingDialog() {
		if (getActivity() != null) {
			if (mLoadingProgressDialog == null) {
				mLoadingProgressDialog = new SLLoadingProgressDialog(getActivity());
			}
			
			if (mLoadingProgressDialog.isShowing()) {
				mLoadingProgressDialog.dismiss();
			} else {
				mLoadingProgressDialog.show();
				// The message is cleared after the dialog is shown, so it opens with no text.
				mLoadingProgressDialog.setMsg("");
			}
		}
	}
	
	/**
	 * 切换Scene
	 * 
	 * @param index
	 */
	private void switchScene(int index) {
		if (getActivity() != null && getActivity() instanceof SLMainActivity) {
			SLMainActivity ma = (SLMainActivity) getActivity();
			ma.switchScene(index);
		}
	}

	@Override
	public void onDelSceneFinish(boolean result, int backCode, SLScene scene) {
		// Closes the dialog opened in removeScene on success or failure; only success removes the
		// scene from the manager.
		showOrHideLoadingDialog();
		if (result) {
			SLDeviceManager.getInstance().removeScene(scene);
		} else {
			SLLog.e(TAG, "onDelScene     failed");
		}

	}

	@Override
	public void onDestroyView() {
		// Unregisters before the views go away, matching the registration in
		// onCreateSubFragmentView.
		SLDeviceManager.getInstance().removeOnScenesChangeListener(this);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		SLDeviceManager.getInstance().removeOnFreeDeviceListener(onFreeDeviceListener);
		super.onDestroy();
	}

	@Override
	public void onScenesChange(SLScene scene, int type) {
		// type 为 0 表示删除
		if (type == 0) {
			mScenesAdapter.removeScene(scene);
		} else {
			mScenesAdapter.addScene(scene);
		}
		
		// The adapter is changed on the calling thread, while the Edit visibility is recomputed on
		// the main thread with the same more-than-one rule as at view creation.
		UIUtils.runInMainThread(new Runnable() {
			
			@Override
			public void run() {
				if (mTvEdit != null) {
					mTvEdit.setVisibility((mScenesAdapter.getCount() > 1) ? View.VISIBLE : View.GONE);
				}
			}
		});
		
	}

	
	private SLDeviceManager.OnFreeDeviceListener onFreeDeviceListener = new SLDeviceManager.OnFreeDeviceListener() {
	
		@Override
		public void onFreeDeviceListener() {
			// Returns while detached, since getResources and the posted view update need a host
			// activity.
			if (getActivity() == null) return;
			
			int count = SLDeviceManager.getInstance().getFreeDevices().size();
			SLLog.d("hxx0225", "SLLeftMenuFragment onFreeDeviceListener--- " + count);
			final String text = getResources().getQuantityString(R.plurals.info_freedevice_count, count, count);
	
			post(new Runnable() {
				
				@Override
				public void run() {
					mTvFreeFlexCount.setText(text);
				}
			});
		}
	};
	
	/**监听删除图标是否显示动作*/
	private SLMainActivity.OnLeftMenuAdapterListener onLeftMenuAdapterListener = new SLMainActivity.OnLeftMenuAdapterListener() {
		
		@Override
		public boolean isRemoveIconShow() {
			// Reports false and ignores hide requests until the adapter has been created, so the
			// activity can call these at any time.
			return (mScenesAdapter != null) ? mScenesAdapter.isShowRemoveIcon() : false;
		}
		
		@Override
		public void hideRemoveIcon() {
			if (mScenesAdapter != null) {
				mScenesAdapter.setShowRemoveIcon(false);
			}
		}
	};

}
