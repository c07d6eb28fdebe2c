/*
 * Lets the user pick an EQ preset for a scene's device from a checkable list. Each list entry's
 * value is its index; the device stores a three-character code, and eqvalues maps index to code by
 * position. A tap sends the index through the device's handleEQ. The command callback writes the
 * matching code back to the zone when the device is a zone master, or to the device otherwise.
 * Scene updates re-read that code to move the check mark. The activity registers as scene listener
 * when its view is built and unregisters in onDestroy.
 */
package com.galnetia.pulseflex.ui.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.SLPulseFlexApp;
import com.galnetia.pulseflex.adapter.SLMusicEQAdapter;
import com.galnetia.pulseflex.command.SLSmartDeviceEQCommand;
import com.galnetia.pulseflex.controller.SLZoneController;
import com.galnetia.pulseflex.manager.SLDeviceManager;
import com.galnetia.pulseflex.models.SLDevice;
import com.galnetia.pulseflex.models.SLEQInfo;
import com.galnetia.pulseflex.models.SLScene;
import com.galnetia.pulseflex.models.SLSmartDevice;
import com.galnetia.pulseflex.models.SLZone;
import com.galnetia.pulseflex.utils.SLLog;

import java.util.ArrayList;
import java.util.List;

public class SLLightsEqActivity extends SLBaseActivity implements SLScene.OnSceneInfoUpdateListener
{

	private ListView mListViewSelect;

	private SLMusicEQAdapter mEqAdapter;
	
	private String[] eqNames;

	/**
	 * Parallel to eqvalues by index; entry i of each describes the preset whose value is i.
	 */
	private int[] eqSelectImages;
	private String[] eqvalues;

	private List<SLEQInfo> mEQInfoLists = new ArrayList<SLEQInfo>();

	private SLDevice mDevice;

	private SLScene mScene;

	private long mSceneId;
	
	/**
	 * The tables are filled here so they exist before onInit builds the entries from them.
	 */
	public SLLightsEqActivity()
	{
		super();
		eqNames = SLPulseFlexApp.getContext().getResources().getStringArray(R.array.eq_array);
		eqSelectImages = new int[] { R.drawable.eq_big_normal, R.drawable.eq_big_pop, R.drawable.eq_big_jazz, R.drawable.eq_big_classic, R.drawable.eq_big_rock, R.drawable.eq_big_movie };
		eqvalues = new String[]{"000", "001", "010", "011", "100", "101"}; 
	}

	@Override
	protected void onInit()
	{
		// Cleared first so running onInit again does not duplicate the entries.
		mEQInfoLists.clear();
		for (int i = 0; i < eqNames.length; i++)
		{
			SLEQInfo mEQInfo = new SLEQInfo();
			mEQInfo.setEqImg(eqSelectImages[i]);
			mEQInfo.setEqname(eqNames[i]);
			mEQInfo.setCheck(false);
			// The index doubles as the EQ value, which is what item clicks pass to handleEQ and
			// what onSetEQFinish uses to index eqvalues.
			mEQInfo.setEqValue(i);
			mEQInfoLists.add(mEQInfo);
		}
	}

	@Override
	protected void onLoadData()
	{

	}

	@Override
	protected void onRefreshView()
	{

	}

	@Override
	protected void onTitleBarBtnClick(View v, SLTitleBarConfig.TitleBtnClickState clickState)
	{
		if (clickState == SLTitleBarConfig.TitleBtnClickState.LEFT_BTN_CLICKED)
			{
			setResult(RESULT_OK);
			finish();
			}
	}

	@Override
	public void onBackPressed()
	{
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	@Override
	protected SLTitleBarConfig getTitleBarConfig()
	{
		return new SLTitleBarConfig().setShowTitleBar(true).setShowLeftBtnInTitleBar(true).setLeftBtnInTitleBarBkgResId(R.drawable.back).setShowTextInTitleBar(true)
				.setTxtOnTitleBar(getString(R.string.title_eq));
	}

	@Override
	protected View onCreateSubActivityView(LayoutInflater layoutInflater)
	{
		// Falls back to -1 when the SCENE extra is absent.
		mSceneId = getIntent().getLongExtra("SCENE", -1L);
		mScene = SLDeviceManager.getInstance().getScene(mSceneId);
		mDevice = mScene.getDevice();

		if(mScene != null)
		{
			mDevice = mScene.getDevice();
			mScene.setSceneInfoUpdateListener(this);//收eq变化
		}
		
		// The check state is set before the adapter is created, so the first draw already marks
		// the current preset.
		String eqVal = mDevice.getEQValue();
		setCheckStateEx(eqVal);
		View view = View.inflate(this, R.layout.activity_lights_eq, null);

		mListViewSelect = (ListView) view.findViewById(R.id.list_view_select);

		mEqAdapter = new SLMusicEQAdapter(this, mEQInfoLists);
		mListViewSelect.setAdapter(mEqAdapter);

		mListViewSelect.setOnItemClickListener(mOnItemClickListener);

		return view;
	}

	/**
	 * Leaves exactly one entry checked when pos is in range; an out-of-range pos clears them all.
	 */
	private void setCheckState(int pos)
	{
		for (int i = 0; i < mEQInfoLists.size(); i++)
		{
			mEQInfoLists.get(i).setCheck(false);
			if (i == pos)
			{
				mEQInfoLists.get(pos).setCheck(true);
			}
		}
	}

	/**
	 * A code not listed here leaves the check state as it was.
	 */
	private void setCheckStateEx(String eqVal)
	{
		if (eqVal.equals("000"))
		{
			setCheckState(0);
		}
		else if (eqVal.equals("001"))
			{
			setCheckState(1);
			}
		else if (eqVal.equals("010"))
			{
			setCheckState(2);
			}
		else if (eqVal.equals("011"))
			{
			setCheckState(3);
			}
		else if (eqVal.equals("100"))
			{
			setCheckState(4);
			}
		else if (eqVal.equals("101"))
			{
			setCheckState(5);
			}
	}

	private SLSmartDeviceEQCommand.OnSetEQCommandListener mOnSetEQCommandListener = new SLSmartDeviceEQCommand.OnSetEQCommandListener()
	{
		@Override
		public void onSetEQFinish(SLSmartDevice device, boolean result, int eq)
		{
			SLLog.d("zc", "onSetEQFinish eq = " + eq);
			// Ignores any eq outside the range of eqvalues, 0 to 5.
			if( eq < 0 || eq >= eqvalues.length )
			{
				return;
			}
			
			if (result)
			{
				// For a zone master, the code is stored on the first zone whose master MAC
				// matches, compared case-insensitively.
				if(device.isZoneMaster())
				{
					ArrayList<SLZone> zoneList = SLZoneController.getInstance().getZoneList();
					for(SLZone zone : zoneList)
					{
						if(zone.getMasterSmartDevice().getMacAddress().equalsIgnoreCase(device.getMacAddress()) )
						{
							zone.setEQValue(eqvalues[eq]);
							break;
						}
					}
					
				}
				else
				{
					device.setEQValue(eqvalues[eq]);
				}
			}
		}
	};

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Tapping the already-checked preset sends nothing.
			int currentIsCheckedIndex = -1;
			for (int i =0 ;i< mEQInfoLists.size(); i ++)
			{
				if(mEQInfoLists.get(i).isCheck())
				{
					currentIsCheckedIndex = i;
					break;
				}
			}
			
			if(currentIsCheckedIndex != -1 && currentIsCheckedIndex == position)
			{
				return;
			}
			// The check mark moves before the device answers; onSetEQFinish does not change the
			// list.
			setCheckState(position);
			mEqAdapter.notifyDataSetChanged();
			mDevice.handleEQ(position, mOnSetEQCommandListener);
		}

	};

	@Override
	public void onSceneInfoUpdate()
	{
		// The check mark follows the code the device currently reports.
		String eqVal = mDevice.getEQValue();
		SLLog.d("zc", "[EQ] <SLLightsEqActivity> - onSceneInfoUpdate() getEQValue = " + eqVal);
		setCheckStateEx(eqVal);
		mEqAdapter.notifyDataSetChanged();
		
	}
	
	@Override
    protected void onDestroy()
    {
		super.onDestroy();
		// Unregisters the listener added in onCreateSubActivityView.
		mScene.removeSceneInfoUpdateListener(this);
    }
}
