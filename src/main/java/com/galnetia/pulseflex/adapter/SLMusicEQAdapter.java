/*
 * Lists equalizer presets from item_music_eq_list. Each row shows the preset's name, its image and
 * a check icon that is visible only for the preset whose isCheck is true. Rows are reused through
 * a ViewHolder stored as the view's tag, and setContent refreshes all three views each time.
 * setEqlist swaps the backing list but leaves redrawing to the caller.
 */
package com.galnetia.pulseflex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.manager.SLFontManager;
import com.galnetia.pulseflex.models.SLEQInfo;

import java.util.List;

public class SLMusicEQAdapter extends BaseAdapter {

    private static final String TAG = SLMusicEQAdapter.class.getSimpleName();
    private List<SLEQInfo> mEqLists;
    private Context mContext;

    public SLMusicEQAdapter(Context _Context, List<SLEQInfo> _eqLists) {
        mContext = _Context;
        mEqLists = _eqLists;
    }

    public void setEqlist(List<SLEQInfo> eqlist) {
        mEqLists = eqlist;
    }

    @Override
    public int getCount() {
        // There is no null check, so the list from the constructor or setEqlist must not be null.
        return mEqLists.size();
    }

    @Override
    public Object getItem(int position) {
        return mEqLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder _Viewholder;

        if (convertView == null) {
            // Inflated with no parent; the row is then returned to the list view, which attaches
            // it.
            convertView = View.inflate(mContext, R.layout.item_music_eq_list,
                    null);
            _Viewholder = new ViewHolder();

            _Viewholder.tv_EQ_name = (TextView) convertView.findViewById(R.id.tv_eq_name);
            _Viewholder.imgEQ = (ImageView) convertView.findViewById(R.id.img_eq);
            _Viewholder.iv_EQ_icon = (ImageView) convertView.findViewById(R.id.iv_eq_icon);
            if (convertView instanceof ViewGroup) {
                SLFontManager.changeFonts((ViewGroup) convertView);
            }

            convertView.setTag(_Viewholder);
        } else {
            _Viewholder = (ViewHolder) convertView.getTag();
        }

        SLEQInfo _EQInfo = mEqLists.get(position);
        setContent(_Viewholder, _EQInfo);

        return convertView;
    }

    /**
     * All three views are set on every call, so a reused row never shows the previous preset's
     * name, image or check.
     */
    private void setContent(ViewHolder _Viewholder, SLEQInfo _EQInfo) {

        _Viewholder.tv_EQ_name.setText(_EQInfo.getEqname());
        _Viewholder.imgEQ.setImageResource(_EQInfo.getEqImg());
        // The icon uses INVISIBLE and not GONE, so checked and unchecked rows keep the same
        // layout.
        _Viewholder.iv_EQ_icon.setVisibility((_EQInfo.isCheck() == true) ? View.VISIBLE : View.INVISIBLE);

    }

    class ViewHolder {
        public TextView tv_EQ_name;
        public ImageView imgEQ;
        public ImageView iv_EQ_icon;
        private LinearLayout layout_row;
    }

}
