/*
 * Lists default scenes by name. A name that SLDeviceManager already reports as an existing scene
 * is shown in grey, and any other name is shown in white. setData only swaps the list reference
 * and does not call notifyDataSetChanged itself.
 */
package com.galnetia.pulseflex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.info.SLDefaultSceneInfo;
import com.galnetia.pulseflex.manager.SLDeviceManager;
import com.galnetia.pulseflex.manager.SLFontManager;

import java.util.ArrayList;
import java.util.List;

public class SLDefaultScenesAdapter extends BaseAdapter {
    
    private static final String TAG = SLDefaultScenesAdapter.class.getSimpleName();

    /**
     * Starts empty, so getCount returns 0 until setData is called.
     */
    private List<SLDefaultSceneInfo> mDefaultScenesList = new ArrayList<SLDefaultSceneInfo>();       // 默认场景
    
	private Context mContext;

	public SLDefaultScenesAdapter(Context con) {
		this.mContext = con;
	}
	
	public void setData(List<SLDefaultSceneInfo> list) {
		// Stores the caller's list reference. Passing null would make getCount throw.
		mDefaultScenesList = list;
	}

	@Override
	public int getCount() {
		return mDefaultScenesList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDefaultScenesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null ; 
		if(convertView == null) {
			// Inflated with a null parent, and the holder is cached in the row's tag for reuse.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_item_scene_add, null);
			holder = new ViewHolder();
			holder.mTvSceneName = (TextView) convertView.findViewById(R.id.tv_scene_name);
			holder.mIvRightArrow = (ImageView) convertView.findViewById(R.id.iv_right_arrow);
			if (convertView instanceof ViewGroup) {
                SLFontManager.changeFonts((ViewGroup)convertView);
            }
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final String sceneName = mDefaultScenesList.get(position).getName();
		holder.mTvSceneName.setText(sceneName);
		// 是否有重名场景。有重名，则置灰
		if (SLDeviceManager.getInstance().isExistingScene(sceneName)) {
			// Both branches set a colour because a recycled row would otherwise keep the colour of
			// the scene it showed before.
			holder.mTvSceneName.setTextColor(mContext.getResources().getColor(R.color.color_999999));
		} else {
			// 没有同名场景，则白色
			holder.mTvSceneName.setTextColor(Color.WHITE);
		}
		
		return convertView;
	}
	
	class ViewHolder {
		  ImageView mIvRightArrow;
		  TextView mTvSceneName;
	}

}
