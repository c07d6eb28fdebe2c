/*
 * BaseAdapter that shows the name of each SLBrowsedItem in a list, one TextView per row, and
 * reuses row views through a ViewHolder stored as the view tag.
 */
package com.galnetia.pulseflex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.manager.SLFontManager;
import com.galnetia.pulseflex.models.SLBrowsedItem;

import java.util.List;

/**
 * @Description 音乐目录适配器
 *
 */
public class MusicDirAdapter extends BaseAdapter {

	private Context context;
	private List<SLBrowsedItem> browseList;
	public MusicDirAdapter(Context context) {
		this.context =context;
	}
	public void setBrowseList(List<SLBrowsedItem> browseList){
		// This only keeps the reference and does not call notifyDataSetChanged, so the caller has
		// to refresh the list view.
		this.browseList = browseList;
	}
	@Override
	public int getCount() {
		return browseList!=null?browseList.size():0;
	}

	@Override
	public Object getItem(int position) {
		// getItem expects a non-null list; getCount reports 0 when it is null, so a list view will
		// not ask for items then.
		return browseList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Fonts are changed only when a row is inflated. Recycled rows keep the fonts they already
		// have and reach their TextView through the tag.
		if(convertView == null){
			convertView = View.inflate(context, R.layout.item_music_dir, null);
			holder = new ViewHolder();
			holder.dirName = (TextView) convertView.findViewById(R.id.music_dir_tv);
			if(convertView instanceof ViewGroup){
				SLFontManager.changeFonts((ViewGroup)convertView);
			}
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		SLBrowsedItem browsedItem = browseList.get(position);
		holder.dirName.setText(browsedItem.getName());
		return convertView;
	}
	
	static class ViewHolder{
		TextView dirName;
	}

}
