/*
 * Builds the rows of a media-source list from item_music_src, one row per SLMediaSource. Each row
 * is inflated once and then reused, with its child views cached in an ItemHolder that is stored as
 * the row's tag. getView chooses the logo, the add and remove icons and the right-hand check mark
 * from the source's id and its editable and support flags. The check mark also depends on the id
 * passed to setDefaultMediaSource, which getView reads on every call.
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
import com.galnetia.pulseflex.utils.SLLog;

import java.util.ArrayList;

public class SLMediaSourceAdapter extends BaseAdapter {

    private static final String TAG = SLMediaSourceAdapter.class.getSimpleName();
    private ArrayList<SLMediaSource> mListData;
    private Context mContext;
    /**
     * Starts at 0, which matches none of the ids in getView's switch, so no row shows the check
     * mark until setDefaultMediaSource is called.
     */
    private int defaultMediaSource;

    public SLMediaSourceAdapter(Context context, ArrayList<SLMediaSource> list_data) {
        this.mListData = list_data;
        this.mContext = context;
    }
    
    /**
     * Only stores the id; rows already on screen change only when the list calls getView for them
     * again.
     */
    public void setDefaultMediaSource(int medisSource) {
		this.defaultMediaSource = medisSource;
	}

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks for no rows and getView never touches
        // the list.
        return (mListData == null) ? 0 : mListData.size();
    }

    @Override
    public Object getItem(int position) {
        return mListData.get(position);

    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row's place in the list and not the
        // source that fills it.
        return position;
    }

    /**
     * Caches the row's child views so that a reused row skips the findViewById lookups.
     */
    private class ItemHolder {
        TextView txtMediaSourceName;
        ImageView addIcon ,imgLogo,removeIcon,drawableRight;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder _Holder;
        if (convertView == null) {

            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_music_src, parent, false);

            _Holder = new ItemHolder();

            _Holder.txtMediaSourceName = (TextView) convertView.findViewById(R.id.src_name);
            _Holder.addIcon = (ImageView) convertView.findViewById(R.id.icon_add);
            _Holder.imgLogo = (ImageView) convertView.findViewById(R.id.icon_logo);
            _Holder.removeIcon = (ImageView) convertView.findViewById(R.id.icon_remove);
            _Holder.drawableRight = (ImageView) convertView.findViewById(R.id.drawable_right);

            // Applies SLFontManager's fonts once, when the row is inflated; reused rows keep the
            // fonts they already have.
            if (convertView instanceof ViewGroup) {
                SLFontManager.changeFonts((ViewGroup) convertView);
            }

            convertView.setTag(_Holder);
        } else {
            _Holder = (ItemHolder) convertView.getTag();
        }

        SLMediaSource _MediaSource = mListData.get(position);

        // A null name is written as empty text so a reused row does not keep the previous source's
        // name.
        if (_MediaSource.getName() != null) {
            _Holder.txtMediaSourceName.setText(_MediaSource.getName());
        } else {
            _Holder.txtMediaSourceName.setText("");
        }
        boolean isEditAble = _MediaSource.isEditable();
        boolean isSupport = _MediaSource.isSupport();
        // Each branch sets the visibility of all four icons, because a reused row still carries
        // the icon state of whatever source it showed before.
        switch (_MediaSource.getId()) {
            case 4:
            	// For example, with the default set to 4 the check mark is VISIBLE; otherwise it
            	// is INVISIBLE, which keeps its space in the row. The image is set in both
            	// branches.
            	if(defaultMediaSource == 4) {
                    _Holder.drawableRight.setVisibility(View.VISIBLE);
                    _Holder.drawableRight.setImageResource(R.drawable.selected);
            	} else {
                    _Holder.drawableRight.setVisibility(View.INVISIBLE);
            		_Holder.drawableRight.setImageResource(R.drawable.selected);
            	}
                _Holder.imgLogo.setVisibility(View.GONE);
                _Holder.addIcon.setVisibility(View.INVISIBLE);
        		// An editable source leaves the remove icon INVISIBLE, so it still takes space; a
        		// source that is not editable drops it with GONE.
        		if (isEditAble) {
                    _Holder.removeIcon.setVisibility(View.INVISIBLE);
        		}else {
                    _Holder.removeIcon.setVisibility(View.GONE);
        		}
                break;
            case 1002:
            	if(defaultMediaSource == 1002) {
                    _Holder.drawableRight.setVisibility(View.VISIBLE);
                    _Holder.drawableRight.setImageResource(R.drawable.selected);
            	} else {
                    _Holder.drawableRight.setVisibility(View.INVISIBLE);
                    _Holder.drawableRight.setImageResource(R.drawable.selected);
            	}
                _Holder.addIcon.setVisibility(View.INVISIBLE);
                _Holder.imgLogo.setVisibility(View.GONE);
        		if (isEditAble) {
                    _Holder.removeIcon.setVisibility(View.INVISIBLE);
        		}else {
                    _Holder.removeIcon.setVisibility(View.GONE);
        		}
                break;
            case 1000: //spotify
                _Holder.drawableRight.setVisibility(View.INVISIBLE);
                _Holder.imgLogo.setVisibility(View.VISIBLE);
                _Holder.imgLogo.setImageResource(R.drawable.spotify);
            	// Editable shows the remove icon and hides the add icon. When it is not editable,
            	// the remove icon is gone and the add icon shows only if isSupport is false. For
            	// example, editable false and support false gives a visible add icon.
            	if(isEditAble){
            		_Holder.removeIcon.setVisibility(View.VISIBLE);
            		_Holder.addIcon.setVisibility(View.INVISIBLE);
            	}else{
            		_Holder.removeIcon.setVisibility(View.GONE);
            		if(isSupport){
            			_Holder.addIcon.setVisibility(View.INVISIBLE);
            		}else{
            			 _Holder.addIcon.setVisibility(View.VISIBLE);
            		}
            	}
                break;
            case 37: //Deezer
                _Holder.drawableRight.setVisibility(View.INVISIBLE);
                _Holder.imgLogo.setVisibility(View.VISIBLE);
                _Holder.imgLogo.setImageResource(R.drawable.playlist_dezzer);
            	// Editable shows remove and keeps add INVISIBLE whatever isSupport is. When it is
            	// not editable, the rule is the same as for id 1000.
            	if(isEditAble){
            		_Holder.removeIcon.setVisibility(View.VISIBLE);
            		if(isSupport){
            			_Holder.addIcon.setVisibility(View.INVISIBLE);
            		}else{
            			_Holder.addIcon.setVisibility(View.INVISIBLE);
            		}
            	}else{
            		_Holder.removeIcon.setVisibility(View.GONE);
            		if(isSupport){
            			_Holder.addIcon.setVisibility(View.INVISIBLE);
            		}else{
            			 _Holder.addIcon.setVisibility(View.VISIBLE);
            		}
            	}
                break;
            case 2000://qqmusic
                _Holder.drawableRight.setVisibility(View.INVISIBLE);
                _Holder.imgLogo.setImageResource(R.drawable.qq_music_icon);
                _Holder.imgLogo.setVisibility(View.VISIBLE);
                _Holder.addIcon.setVisibility(View.INVISIBLE);
        		if (isEditAble) {
                    _Holder.removeIcon.setVisibility(View.INVISIBLE);
        		}else {
                    _Holder.removeIcon.setVisibility(View.GONE);
        		}
                break;
            // Any other id gets the generic logo, no add or remove icon and no check mark.
            default:
                SLLog.i(TAG, "--- default ---");
                _Holder.imgLogo.setImageResource(R.drawable.playlist_icon5);
                _Holder.imgLogo.setVisibility(View.VISIBLE);
                _Holder.addIcon.setVisibility(View.INVISIBLE);
                _Holder.removeIcon.setVisibility(View.GONE);
                _Holder.drawableRight.setVisibility(View.INVISIBLE);
                break;
        }
        return convertView;
    }
}
