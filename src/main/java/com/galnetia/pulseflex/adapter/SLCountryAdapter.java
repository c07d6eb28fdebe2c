/*
 * Adapts a list of country-name strings into a list view in which some positions are section rows
 * and the rest are selectable country rows. mListSectionPos decides each position's row type,
 * whether it is enabled and its pinned-header state. getView builds a row for each type, and a
 * country row shows a check icon when its position equals the stored selection. Scrolling passes
 * the first visible position to a PinnedHeaderListView, and filtering is handed to a filter
 * created from the hosting activity.
 */
package com.galnetia.pulseflex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.customview.PinnedHeaderListView;
import com.galnetia.pulseflex.manager.SLFontManager;
import com.galnetia.pulseflex.ui.activity.SLSelectCountryInfoActivity;

import java.util.List;

@SuppressWarnings("unchecked")
public class SLCountryAdapter extends ArrayAdapter<String> implements AbsListView.OnScrollListener, PinnedHeaderListView.IPinnedHeader, Filterable{
    private static final String TAG = SLCountryAdapter.class.getSimpleName();
    /**
     * -1 means nothing is selected; setContent compares this value with each bound row's position.
     */
    private int mSelectPosition = -1;
    
    private Context mContext;
    /**
     * This is the backing list: getCount and getItem read it directly, because the super
     * constructor is given no objects and ArrayAdapter's own storage stays empty.
     */
    private List<String> mCountryArray;
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SECTION = 1;
    private static final int TYPE_MAX_COUNT = TYPE_SECTION + 1;
    
    /**
     * Positions in mCountryArray that are section rows. contains and indexOf scan this list
     * linearly on every lookup.
     */
    List<Integer> mListSectionPos;
    
    public SLCountryAdapter(Context con, int textViewResourceId, List<String> countryArray, List<Integer> listSectionPos) {
        super(con, textViewResourceId);
        mContext = con;
        mCountryArray = countryArray;
        mListSectionPos=listSectionPos;
        
    }
    @Override
    public int getCount() {
        return mCountryArray.size();
    }

    @Override
    public String getItem(int position) {
        return mCountryArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseViewHolder holder = null;
        // Holders are stored as tags under layout resource ids, one key per row type, so the else
        // branch can tell the holder's type by which key is set.
        if (convertView == null|| (convertView.getTag(R.layout.item_country_letter_list) == null || convertView.getTag(R.layout.item_country_select_list) == null)){
        	int type = getItemViewType(position);
        	switch (type) {
			case TYPE_ITEM:
				holder = new CountryInfoHolder();
				convertView = View.inflate(mContext, R.layout.item_country_select_list, null);
				((CountryInfoHolder) holder).txtCountryName = (TextView) convertView.findViewById(R.id.tv_country_name);
				((CountryInfoHolder) holder).iconIsSelected = (ImageView) convertView.findViewById(R.id.iv_selected);
				if (convertView instanceof ViewGroup) {
					// Applies the app font to the inflated row's child views before the holder is
					// cached.
					SLFontManager.changeFonts((ViewGroup) convertView);
				}
				convertView.setTag(R.layout.item_country_select_list,holder);
				break;
			case TYPE_SECTION:
				holder = new CountryLetterHolder();
				// A section row is a plain empty View, so no text is bound for it.
				convertView = new View(mContext);
				convertView.setTag(R.layout.item_country_letter_list,holder);
				break;
			}
        	
        }else{
        	if (convertView.getTag(R.layout.item_country_letter_list) != null) {
        		holder = (CountryLetterHolder) convertView.getTag(R.layout.item_country_letter_list);
			}else if(convertView.getTag(R.layout.item_country_select_list) != null){
				holder = (CountryInfoHolder) convertView.getTag(R.layout.item_country_select_list);
			}
			
        }
        final String countryName = getItem(position);
        // Only country rows are bound; section holders get no content.
        if (!(holder instanceof CountryLetterHolder)) {
        	if(holder instanceof CountryInfoHolder) {
				setContent((CountryInfoHolder)holder, countryName, position);
			}
		}
        return convertView;
    }
    
    private void setContent(CountryInfoHolder holder, String countryName, int position) {
        holder.txtCountryName.setText(countryName);
        // Example: with a selection of 3, row 3 shows the icon and every other row sets it to
        // GONE, so a recycled row cannot keep an icon from its earlier position.
        if (mSelectPosition != -1&&mSelectPosition == position) {
        	holder.iconIsSelected.setVisibility(View.VISIBLE);
		}else {
			holder.iconIsSelected.setVisibility(View.GONE);
		}
    }
	static class BaseViewHolder {}
    public static class CountryInfoHolder extends BaseViewHolder {
        TextView txtCountryName;
        ImageView iconIsSelected;
    }
    public static class CountryLetterHolder extends BaseViewHolder {
    	TextView CountryLetter;
    }
    
    
    
	
	@Override
	public int getItemViewType(int position) {
		// Example: with section positions [0, 5], positions 0 and 5 are TYPE_SECTION and every
		// other position is TYPE_ITEM.
		return mListSectionPos.contains(position) ? TYPE_SECTION : TYPE_ITEM;
	}
	
	@Override
	public int getViewTypeCount() {
		// Two types, TYPE_ITEM and TYPE_SECTION, so the list keeps a separate recycle pool for
		// each.
		return TYPE_MAX_COUNT;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the list call isEnabled for each position.
		return false;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Section positions cannot be clicked; only country rows are enabled.
		return !mListSectionPos.contains(position);
	}
    
    
    public void setSelectPosition(int selectPos) {
        mSelectPosition = selectPos;
    }
    public int getSelectPosition() {
        return mSelectPosition;
    }

    @Override
    public int getPinnedHeaderState(int position) {
      // Returns 0 for an empty list, a negative position or a section position, and 1 for any
      // other position. Example: with sections [0, 5], position 3 gives 1 and position 5 gives 0.
      if(getCount() == 0 || position < 0)
           return 0;
       
       int section = mListSectionPos.indexOf(position);
       int nextPos=position;
       if(nextPos>=0&&section == -1){
           return 1;
       }
       
       return 0;
    }


    @Override
    public void configurePinnedHeader(View header, int position) {
    }
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Hands the first visible position to the pinned-header list so it can update its header;
        // other list types are ignored.
        if(view instanceof PinnedHeaderListView){
            ((PinnedHeaderListView)view).configureHeaderView(firstVisibleItem);
        }
        
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

	@Override
	public Filter getFilter() {
		// Requires mContext to be an SLSelectCountryInfoActivity, otherwise the cast throws
		// ClassCastException. A new filter instance is created on every call.
		return ((SLSelectCountryInfoActivity)mContext).new ListFilter();
	}

}
