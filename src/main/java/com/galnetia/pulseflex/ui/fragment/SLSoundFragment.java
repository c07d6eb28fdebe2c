/*
 * Shows the sound controls for the device attached to a scene: a volume bar, the current EQ
 * preset, and a list with one channel row per device. onCreateSubFragmentView looks up the scene
 * by the id from newInstance, builds the device list and views, and registers the fragment as the
 * scene's info listener; onDestroy removes it again. onRefreshView rebuilds the same state from
 * the current scene. Volume changes go to the host activity when the drag ends, and the EQ row
 * opens SLLightsEqActivity for a result. Controls are dimmed and disabled unless the device has a
 * local device.
 */
package com.galnetia.pulseflex.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.SLPulseFlexApp;
import com.galnetia.pulseflex.adapter.SLDevicesChannelAdapter;
import com.galnetia.pulseflex.manager.SLDeviceManager;
import com.galnetia.pulseflex.models.SLDevice;
import com.galnetia.pulseflex.models.SLScene;
import com.galnetia.pulseflex.ui.activity.SLLightsEqActivity;
import com.galnetia.pulseflex.ui.activity.SLLightsServerActivity;
import com.galnetia.pulseflex.ui.activity.SLTitleBarConfig;
import com.galnetia.pulseflex.utils.SLLog;

import java.util.ArrayList;
import java.util.List;

public class SLSoundFragment extends SLBaseFragment implements View.OnClickListener, SLScene.OnSceneInfoUpdateListener{
	
	private TextView mTvSoundType;
	private LinearLayout mRootView;
	private SeekBar mSeekbZoneVolum;
	private RelativeLayout mRlEq;
	private ImageView mIvEq;
	private ListView mLvDevicesChannel;
	private LinearLayout mLlZone;

	private ArrayList<SLDevice> mSceneDevices = new ArrayList<SLDevice>();
	private SLDevicesChannelAdapter mChannelAdapter = null;
	
	/**
	 * Loaded once per fragment from the application context; index i must name the same preset as
	 * eqSelectImages[i].
	 */
	private String[] eqNames = SLPulseFlexApp.getContext().getResources().getStringArray(R.array.eq_array);
	/**
	 * Same order as eqNames, so one index picks both the label and the image.
	 */
	private int[] eqSelectImages = new int[]{
			R.drawable.eq_big_normal,
			R.drawable.eq_big_pop,
			R.drawable.eq_big_jazz, 
			R.drawable.eq_big_classic, 
			R.drawable.eq_big_rock, 
			R.drawable.eq_big_movie};
	
	private long mSceneId;
	private SLScene mScene;
	private SLDevice mDevice;
	
	/**
	 * True only when the scene's device has a local device; it gates the volume bar, the channel
	 * rows and the EQ click.
	 */
	private boolean viewEnable;
	
	/**
	 * The id is stored under "SCENEID", the key onCreateSubFragmentView reads back.
	 */
	public static final SLSoundFragment newInstance(long sceneId){
		SLSoundFragment slFragmentSource = new SLSoundFragment();
		Bundle bundle = new Bundle();
		bundle.putLong("SCENEID", sceneId);
		slFragmentSource.setArguments(bundle);
		return slFragmentSource;
	}
	
	@Override
	protected void onInit() {
	}

	@Override
	protected void onRefreshView() {
		// mScene may be null here; a null scene counts as empty with no device.
		mDevice = mScene == null ? null : mScene.getDevice();
		boolean nonEmptyScene;
		if (mScene == null || mScene.isEmptyScene()) {
			nonEmptyScene = false;
		}else {
			nonEmptyScene = true;
		}
		
		if (!nonEmptyScene || mDevice == null) {
			mLlZone.setVisibility(View.GONE);
		}else {
			mLlZone.setVisibility(View.VISIBLE);
		}
		
		if(mDevice != null){
			// A device without a local device still shows its rows, but as disabled.
			viewEnable = mDevice.getLocalDevice() == null ? false : true;
			
			// The list is cleared before refilling, so repeated refreshes do not pile up duplicate
			// rows.
			mSceneDevices.clear();
			// A zone gives one row per non-null member, and a plain device gives a single row;
			// either way each entry passes through reName2Show with the scene.
			if(mDevice.isZone()){
				ArrayList<SLDevice> zoneDevices = mDevice.getZoneDevices();
				List<SLDevice> tempZoneDevices = new ArrayList<SLDevice>();
				if(zoneDevices != null && !zoneDevices.isEmpty()){
					for(SLDevice device : zoneDevices){
						if(device != null){
							tempZoneDevices.add(SLDevice.reName2Show(mScene, device));
						}
					}
				}
				mSceneDevices.addAll(tempZoneDevices);
  			}else{
  					mSceneDevices.add(SLDevice.reName2Show(mScene, mDevice));
  			}
			
			if(mChannelAdapter != null){
				mChannelAdapter.setDevices(viewEnable,mSceneDevices);
			}
			
			if(mSeekbZoneVolum != null){			
				mSeekbZoneVolum.setProgress(mDevice.getVolume());
			}
			
			// Views are dereferenced here without checks, so this method relies on
			// onCreateSubFragmentView having already run.
			mRootView.setAlpha(viewEnable?1.0f:0.7f);
			mSeekbZoneVolum.setEnabled(viewEnable);
			
			updateEqTypeOnUI(mDevice.getEQValue());
		}
		
		// A non-empty scene with no device cannot be controlled: dim everything, hide the zone
		// section, and empty the channel list.
		if (mScene != null && !mScene.isEmptyScene() && mDevice == null) {
			viewEnable = false;
			mRootView.setAlpha(0.7f);
			mSeekbZoneVolum.setEnabled(viewEnable);
			mLlZone.setVisibility(View.GONE);
			mSceneDevices.clear();
			mChannelAdapter.setDevices(viewEnable,mSceneDevices);
		}
		
		// An empty scene is shown the same way, even if it still reports a device.
		if (mScene != null && mScene.isEmptyScene()) {
			viewEnable = false;
			mRootView.setAlpha(0.7f);
			mSeekbZoneVolum.setEnabled(viewEnable);
			mLlZone.setVisibility(View.GONE);
			mSceneDevices.clear();
			mChannelAdapter.setDevices(viewEnable,mSceneDevices);
		}
		
	}

	@Override
	protected void onLoadData() {
		
	}

	@Override
	protected void onTitleBarBtnClick(View v, SLTitleBarConfig.TitleBtnClickState clickState){}

	@Override
	protected SLTitleBarConfig getSLTitleBarConfig() {
		return (new SLTitleBarConfig()).setShowTitleBar(false);
	}

	@Override
	protected View onCreateSubFragmentView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
		// Arguments must hold "SCENEID", which newInstance sets; a fragment built any other way
		// fails here.
		mSceneId = getArguments().getLong("SCENEID");
		mScene  = SLDeviceManager.getInstance().getScene(mSceneId);
		if(mScene != null){
			mDevice = mScene.getDevice();
			// Registered here and removed in onDestroy, so the scene never keeps calling a
			// destroyed fragment.
			mScene.setSceneInfoUpdateListener(this);
		}
		
		if(mDevice != null){
			
			if(mDevice.isZone()){
				ArrayList<SLDevice> zoneDevices = mDevice.getZoneDevices();
				List<SLDevice> tempZoneDevices = new ArrayList<SLDevice>();
				if(zoneDevices != null && !zoneDevices.isEmpty()){
					for(SLDevice device : zoneDevices){
						if(device != null){
							tempZoneDevices.add(SLDevice.reName2Show(mScene, device));
						}
					}
				}
				mSceneDevices.addAll(tempZoneDevices);
  			}else{
  					mSceneDevices.add(SLDevice.reName2Show(mScene, mDevice));
  			}
			// Computed before the adapter is created, so the first bind already has the right
			// enabled state.
			viewEnable = mDevice.getLocalDevice() == null ? false : true;
		}
		//渲染布局
		View view = View.inflate(getActivity(), R.layout.fragment_sound, null);
		
		mRootView = (LinearLayout) view.findViewById(R.id.ll_root);
		
		//音量控制
		mSeekbZoneVolum = (SeekBar) view.findViewById(R.id.seekb_zone);
		if(mDevice != null){			
			mSeekbZoneVolum.setProgress(mDevice.getVolume());
		}
		mSeekbZoneVolum.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				// Only the final position is sent, once the drag stops, and only when a device
				// exists and the host is SLLightsServerActivity; moves in between are ignored.
				if(mDevice != null && getActivity() != null && getActivity() instanceof SLLightsServerActivity){
					((SLLightsServerActivity)getActivity()).handleVolumeChange(0, bar.getProgress());
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {}
			
		});
		
		//EQ相关
		mRlEq = (RelativeLayout) view.findViewById(R.id.rl_eq);
		
		mLlZone = (LinearLayout) view.findViewById(R.id.ll_zone);

		boolean nonEmptyScene;
		// Unlike onRefreshView, a missing device also counts as empty here, so the zone section
		// stays hidden.
		if (mScene == null || mScene.isEmptyScene() || mDevice == null) {
			nonEmptyScene = false;
		}else {
			nonEmptyScene = true;
		}
				
		if (!nonEmptyScene) {
			mLlZone.setVisibility(View.GONE);
		}else {
			mLlZone.setVisibility(View.VISIBLE);
		}
		
		mRlEq.setOnClickListener(this);
		
		//音量控制列表ListView绑定
		mLvDevicesChannel = (ListView) view.findViewById(R.id.lv_devices_channel);
		// The adapter is given the same list instance that onRefreshView later clears and refills.
		mChannelAdapter = new SLDevicesChannelAdapter(getActivity(), R.layout.item_devices_channel, mSceneDevices);
		mChannelAdapter.setDevices(viewEnable,mSceneDevices);
		mLvDevicesChannel.setAdapter(mChannelAdapter);
		
		mRootView.setAlpha(viewEnable?1.0f:0.7f);
		mSeekbZoneVolum.setEnabled(viewEnable);
		
		mTvSoundType = (TextView) view.findViewById(R.id.tv_sound_type);
		
		mIvEq = (ImageView) view.findViewById(R.id.iv_eq);
		if(mDevice != null){
			updateEqTypeOnUI(mDevice.getEQValue());
		}
		
		return view;
	}
	
	/**
	 * Maps the three-character code to an index: "000" gives 0, "001" gives 1, and so on up to
	 * "101", which gives 5. Any other string leaves the label and image as they are, and eqVal
	 * must not be null.
	 */
	private void updateEqTypeOnUI(String eqVal){
		if(eqVal.equals("000")){
			mTvSoundType.setText(eqNames[0]);
			mIvEq.setImageResource(eqSelectImages[0]);
		}else if(eqVal.equals("001")){
			mTvSoundType.setText(eqNames[1]);
			mIvEq.setImageResource(eqSelectImages[1]);
		}else if(eqVal.equals("010")){
			mTvSoundType.setText(eqNames[2]);
			mIvEq.setImageResource(eqSelectImages[2]);
		}else if(eqVal.equals("011")){
			mTvSoundType.setText(eqNames[3]);
			mIvEq.setImageResource(eqSelectImages[3]);
		}else if(eqVal.equals("100")){
			mTvSoundType.setText(eqNames[4]);
			mIvEq.setImageResource(eqSelectImages[4]);
		}else if(eqVal.equals("101")){
			mTvSoundType.setText(eqNames[5]);
			mIvEq.setImageResource(eqSelectImages[5]);
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_eq:
			// A disabled view ignores the click; request code 0 is the one onActivityResult
			// checks.
			if(viewEnable){
				Intent intent = new Intent(getActivity(), SLLightsEqActivity.class);
				if(mScene != null){
					// Without a scene the EQ screen is started with no "SCENE" extra.
					intent.putExtra("SCENE", mScene.getId());
				}
				startActivityForResult(intent, 0);
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On an OK result the label is redrawn from the device's current EQ value; cancelled
		// results change nothing.
		if(getActivity() != null && requestCode == 0 && resultCode == Activity.RESULT_OK && mDevice != null){
			updateEqTypeOnUI(mDevice.getEQValue());
		}
	}

	@Override
	public void onSceneInfoUpdate() {
		// Only logs the current sound channel; the view is not refreshed here.
		if(mDevice != null){
			String sChannel = mDevice.getSoundChannel();
			SLLog.d("zc", "[Channel] <SLSoundFragment> - " + "onSceneInfoUpdate() " + "getSoundChannel = " + sChannel);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mScene != null){
			mScene.removeSceneInfoUpdateListener(this);
		}
	}
	
	/**
	 * Any message makes the channel list redraw from its current data.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(mChannelAdapter != null){
				mChannelAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Ignored until the view exists, because the seek bar is created in onCreateSubFragmentView.
	 */
	public void updateVolumSeekBar(int volum) {
		if(mSeekbZoneVolum != null) mSeekbZoneVolum.setProgress(volum);
	}
	
}
