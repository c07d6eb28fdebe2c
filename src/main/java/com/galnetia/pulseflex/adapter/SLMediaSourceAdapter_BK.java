/*
 * Fills a media-source list from item_music_src_bk. Each row shows the source name with an
 * optional left-hand icon, an add/remove image and a check mark. The list can be replaced with
 * setAdapterData, and an edit mode can be switched with setEditState. Both setters, like
 * setDefaultMediaSource, only store their value, so the rows change only when getView runs again.
 * getView first clears every row to a neutral state, and then the switch on the source id turns on
 * just what that id needs.
 */
package com.galnetia.pulseflex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.manager.SLFontManager;
import com.galnetia.pulseflex.models.SLMediaSource;

import java.util.ArrayList;

public class SLMediaSourceAdapter_BK extends BaseAdapter {
	private static final String TAG = SLMediaSourceAdapter_BK.class
			.getSimpleName();
	private ArrayList<SLMediaSource> mListData;
	private Context mContext;
	/**
	 * Starts false from the constructor. It changes the Deezer (37) and 1000 rows only.
	 */
	private boolean mIsEditState;
	private int defaultMediaSource;

	public SLMediaSourceAdapter_BK(Context context,
			ArrayList<SLMediaSource> list_data) {
		this.mListData = list_data;
		this.mContext = context;
		this.mIsEditState = false;
	}

	public void setAdapterData(ArrayList<SLMediaSource> mediaSource) {
		this.mListData = mediaSource;
	}

	public void setEditState(boolean isEditState) {
		this.mIsEditState = isEditState;
	}
    
    public void setDefaultMediaSource(int medisSource) {
		this.defaultMediaSource = medisSource;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are requested.
		return (mListData == null) ? 0 : mListData.size();
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ItemHolder {
		ImageView mIvAddRemove;
		TextView mTvMediaSourceName;
		ImageView mIvChecked;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder _Holder;
		if (convertView == null) {

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_music_src_bk, parent, false);

			_Holder = new ItemHolder();

			_Holder.mIvAddRemove = (ImageView) convertView
					.findViewById(R.id.iv_add_remove);
			_Holder.mTvMediaSourceName = (TextView) convertView
					.findViewById(R.id.tv_media_source_name);
			_Holder.mIvChecked = (ImageView) convertView
					.findViewById(R.id.iv_checked);

			if (convertView instanceof ViewGroup) {
				SLFontManager.changeFonts((ViewGroup) convertView);
			}

			convertView.setTag(_Holder);
		} else {
			_Holder = (ItemHolder) convertView.getTag();
		}

		SLMediaSource _MediaSource = mListData.get(position);

		// The row is cleared before the switch because it may be a reused view. This way each case
		// only has to turn things on: the button is gone, the name has no icon and the check mark
		// is INVISIBLE.
		_Holder.mIvAddRemove.setVisibility(View.GONE);
		_Holder.mTvMediaSourceName.setText(_MediaSource.getName());
		_Holder.mTvMediaSourceName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		_Holder.mIvChecked.setVisibility(View.INVISIBLE);

		// For ids 4 and 1002 only the check mark can change. For 2000 to 2004 only the left-hand
		// icon of the name changes.
		switch (_MediaSource.getId()) {
		case 4:
        	if(defaultMediaSource == 4) {
        		_Holder.mIvChecked.setVisibility(View.VISIBLE);
        	}
			break;
		case 1002:
        	if(defaultMediaSource == 1002) {
        		_Holder.mIvChecked.setVisibility(View.VISIBLE);
        	}
			break;
		case 2000://qq music
			// Draws the icon to the left of the name at its own size, with no other compound
			// drawables.
			_Holder.mTvMediaSourceName.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.qq_music_icon), null, null, null);
			break;
		case 2001://kugou
			_Holder.mTvMediaSourceName.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.kugou), null, null, null);
			break;
		case 2002://wangyi
			_Holder.mTvMediaSourceName.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.wangyi), null, null, null);
			break;
		case 2003://XiMaLaYa
			_Holder.mTvMediaSourceName.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.ximalaya), null, null, null);
			break;
		case 2004://xiami
			_Holder.mTvMediaSourceName.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.xiami), null, null, null);
			break;
		case 37: //Deezer
			// In edit state the button shows the remove background. Otherwise, a source with
			// isShow false shows the add background. A shown source gets the check mark only when
			// it is the default, for example when the default is 37.
			if (mIsEditState) {
				_Holder.mIvAddRemove
						.setBackgroundResource(R.drawable.remove_media_source);
				_Holder.mIvAddRemove.setVisibility(View.VISIBLE);
			} else {
				if (!_MediaSource.isShow()) {
					_Holder.mIvAddRemove
							.setBackgroundResource(R.drawable.add_media_source);
					_Holder.mIvAddRemove.setVisibility(View.VISIBLE);
				} else {
					if(defaultMediaSource == 37) {
		        		_Holder.mIvChecked.setVisibility(View.VISIBLE);
		        	}
				}
			}
			_Holder.mTvMediaSourceName.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.icon_deezer), null, null, null);
			break;
		case 1000: //spotify
			// Only edit state shows the remove button. Otherwise the button stays GONE from the
			// reset above.
			if (mIsEditState) {
				_Holder.mIvAddRemove
						.setBackgroundResource(R.drawable.remove_media_source);
				_Holder.mIvAddRemove.setVisibility(View.VISIBLE);
				
			} else if (!_MediaSource.isShow()) {
			}
			_Holder.mTvMediaSourceName.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.spotify), null, null, null);
			break;
		// Any other id keeps the reset state, which is the name only.
		default:
			break;
		}
		return convertView;
	}
}
