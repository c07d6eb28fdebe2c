/*
 * Shows the left-menu scene list, one row per SLScene in the list passed to the constructor, which
 * addScene and removeScene edit in place. Each row stores its position as a tag, and taps on the
 * row or its remove icon reach OnSceneItemClickListener together with the tapped view's id. A
 * remove-mode flag switches every row between showing the remove icon and showing a left margin,
 * and is reported to RemoveIconChangeListener.
 */
package com.galnetia.pulseflex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.manager.SLFontManager;
import com.galnetia.pulseflex.models.SLScene;

import java.util.ArrayList;

public class SLLeftMenuScenesAdapter extends ArrayAdapter{

	private Context				mContext;
	private ArrayList<SLScene>	mScenes;
	private boolean				isShowRemoveIcon;
	private RemoveIconChangeListener mRemoveIconListener;
	
	private OnSceneItemClickListener listener;

	/**
	 * setOnSceneItemClickListener must be called before any tap arrives, since listener is called
	 * with no null check.
	 */
	private View.OnClickListener	mOnClickListener	= new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		    listener.onSceneItemClick(v.getId(), (Integer) v.getTag());
		}
	};

	/**
	 * The base adapter gets no items; the count and items come from mScenes, which remains the
	 * caller's own list.
	 */
	public SLLeftMenuScenesAdapter(Context context, int resource, ArrayList<SLScene> scenes) {
		super(context, resource);
		this.mContext = context;
		this.mScenes = scenes;
	}

	public void setOnSceneItemClickListener(OnSceneItemClickListener listener){
	    this.listener = listener;
	}

	@Override
	public int getCount() {
		return mScenes.size();
	}

	@Override
	public SLScene getItem(int position) {
		return mScenes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ScenesHolder holder;
		// A row is inflated only when none is recycled; the holder saved in its tag saves the
		// findViewById calls on later binds.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_leftmenu_scenes, null);
			holder = new ScenesHolder();
			holder.txtSceneName = (TextView) convertView.findViewById(R.id.tv_scene_name);
			holder.itemLayout = (LinearLayout)convertView.findViewById(R.id.rl_item);
			holder.iv_remove = (ImageView)convertView.findViewById(R.id.iv_remove);
			holder.rl_marginLeft = (RelativeLayout)convertView.findViewById(R.id.rl_marginLeft);
			if (convertView instanceof ViewGroup) {
				SLFontManager.changeFonts((ViewGroup) convertView);
			}
			convertView.setTag(holder);
		} else {
			holder = (ScenesHolder) convertView.getTag();
		}

		SLScene scene = getItem(position);
		setContent(holder, scene);
		setListener(holder, position);

		return convertView;
	}
	
	/**
	 * The remove icon and the left margin view are never both visible, so the row keeps its width
	 * in both modes.
	 */
	private void setContent(ScenesHolder holder,SLScene scene){
		holder.txtSceneName.setText(scene.getName());
		holder.iv_remove.setVisibility(isShowRemoveIcon?View.VISIBLE:View.GONE);
		holder.rl_marginLeft.setVisibility(isShowRemoveIcon?View.GONE:View.VISIBLE);
		

	}

	/**
	 * The view id passed with each tap tells the receiver whether the row or the remove icon was
	 * tapped; the name text gets a tag but no listener.
	 */
	private void setListener(ScenesHolder holder, int position) {
		holder.txtSceneName.setTag(Integer.valueOf(position));
		holder.itemLayout.setTag(Integer.valueOf(position));
		holder.iv_remove.setTag(Integer.valueOf(position) );
		holder.itemLayout.setOnClickListener(mOnClickListener);
		holder.iv_remove.setOnClickListener(mOnClickListener);
	}

	public interface RemoveIconChangeListener
	{
		void showOrHideChange(boolean isRemoveIconShow);
	}

	public boolean isShowRemoveIcon() {
		return isShowRemoveIcon;
	}

	/**
	 * The listener hears of the change before the rows are redrawn with the new mode.
	 */
	public void setShowRemoveIcon(boolean isShowRemoveIcon) {
		this.isShowRemoveIcon = isShowRemoveIcon;
		if(mRemoveIconListener!=null)
		{
			mRemoveIconListener.showOrHideChange(isShowRemoveIcon);
		}
		notifyDataSetChanged();
	}

	/**
	 * Removes from the caller's list, by equals, the first matching scene, if there is one.
	 */
	public void removeScene(SLScene scene)
	{
		mScenes.remove(scene);
		notifyDataSetChanged();
	}

	public void addScene(SLScene scene)
	{
		mScenes.add(scene);
		notifyDataSetChanged();
	}

	public interface OnSceneItemClickListener{
	    public void onSceneItemClick(int viewSourceId, int position);
	}

	public static class ScenesHolder {
		TextView	txtSceneName;
		LinearLayout itemLayout;
		ImageView	iv_remove;
		RelativeLayout rl_marginLeft;
	}

	public void setRemoveIconChangeListener(RemoveIconChangeListener mRemoveIconListener) {
		this.mRemoveIconListener = mRemoveIconListener;
	}

}
