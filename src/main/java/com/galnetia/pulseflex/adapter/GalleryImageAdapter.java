package com.galnetia.pulseflex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.models.SleepWakeUpMusic;

import java.util.ArrayList;

/**
 * Shows each wake-up or sleep music of the list as its picture in a Gallery: the music's local
 * drawable, or the default music picture when it has none (image id 0). getItem gives the music's
 * id (a Long, -1 for the fixed entries), which the screens send as the chosen music.
 */
public class GalleryImageAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<SleepWakeUpMusic> mMusics;

	public GalleryImageAdapter(Context context, ArrayList<SleepWakeUpMusic> musics) {
		mContext = context;
		mMusics = musics;
	}

	@Override
	public int getCount() {
		return mMusics.size();
	}

	@Override
	public Object getItem(int position) {
		return mMusics.get(position).getId();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT,
					Gallery.LayoutParams.WRAP_CONTENT));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else {
			imageView = (ImageView) convertView;
		}
		int imageId = mMusics.get(position).getImageId();
		imageView.setImageResource(imageId == 0 ? R.drawable.custom_music : imageId);
		return imageView;
	}
}
