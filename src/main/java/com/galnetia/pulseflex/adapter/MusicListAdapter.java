/*
 * BaseAdapter for browse results: each row shows an item's name, and shows an icon only for items
 * of type 4. Row views are recycled through a ViewHolder tag, and the list is replaced by
 * reference without a refresh call.
 */
package com.galnetia.pulseflex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.manager.SLFontManager;
import com.galnetia.pulseflex.models.SLBrowsedItem;

import java.util.List;

/**
 * @Description 点播结果列表显示适配器
 *
 */
public class MusicListAdapter extends BaseAdapter {
	private static final String TAG = MusicListAdapter.class.getSimpleName();
	private Context cxt;
	private List<SLBrowsedItem> browsedList;
	
	public MusicListAdapter(Context cxt) {
		this.cxt = cxt;
	}
	
	
	public void setBrowsedList(List<SLBrowsedItem> browsedList) {
		// The caller must call notifyDataSetChanged after replacing the list.
		this.browsedList = browsedList;
	}


	@Override
	public int getCount() {
		return browsedList==null?0:browsedList.size();
	}

	@Override
	public Object getItem(int position) {
		return browsedList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// A new row gets its fonts changed once here. A recycled row reuses its holder from
			// the tag.
			convertView = View.inflate(cxt, R.layout.item_music, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.musicName = (TextView) convertView
					.findViewById(R.id.tracks_name);
			if(convertView instanceof ViewGroup){
				SLFontManager.changeFonts((ViewGroup)convertView);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SLBrowsedItem browsedItem = browsedList.get(position);
		int type = browsedItem.getType();
		// Both branches set visibility because a recycled row may still show the icon from an
		// earlier item. INVISIBLE keeps the icon's space, so names stay aligned.
		if (type == 4) {
			holder.icon.setVisibility(View.VISIBLE);
		} else {
			holder.icon.setVisibility(View.INVISIBLE);
		}
		holder.musicName.setText(browsedItem.getName());
		return convertView;
	}

	static class ViewHolder {
		ImageView icon;
		TextView musicName;
	}
}
