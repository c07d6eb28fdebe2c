/*
 * Lets the user pick a country or region from a sorted list split into sections, then records the
 * choice and opens the login or a registration screen. Country names come from a string array. The
 * Poplulate task sorts them, in pinyin order under a Chinese locale and case-insensitively
 * otherwise, and builds a flat list with a section letter before each group, plus the positions of
 * those letters. On the UI thread it copies both into mListItems and mListSectionPos, which are
 * shared with the adapter and the index bar, and then rebuilds the adapter. Search text goes to
 * the adapter's filter, and ListFilter sends its matches through Poplulate again.
 */
package com.galnetia.pulseflex.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.stuxuhai.jpinyin.PinyinException;
import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;
import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.SLPulseFlexApp;
import com.galnetia.pulseflex.adapter.SLCountryAdapter;
import com.galnetia.pulseflex.customview.IndexBarView;
import com.galnetia.pulseflex.customview.PinnedHeaderListView;
import com.galnetia.pulseflex.utils.SLSpUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class SLSelectCountryInfoActivity extends SLBaseActivity{

	private static final String TAG = SLSelectCountryInfoActivity.class.getSimpleName();
	private SLCountryAdapter mCountryAdapter;
	private EditText m_lv_search;
	private ListView m_lv_county;
	/**
	 * Read from the "isFromLoginBtnClicked" intent extra; when true, the finish button opens the
	 * login screen instead of a registration screen.
	 */
	private boolean isFromLoginBtnClicked;
	private String[] mCountryArray;
	private IndexBarView mIndexBarView;

	private ProgressBar mLoadingView;

	private TextView mEmptyView;
	/**
	 * Indices in mListItems where the section letters sit; each Poplulate run replaces this list
	 * together with mListItems.
	 */
	private List<Integer> mListSectionPos;
	private List<String> mItems;
	/**
	 * Section letters mixed in with the names, exactly as the list shows them, so adapter
	 * positions index into this list and not into mItems.
	 */
	private List<String> mListItems;
	/**
	 * Stays false unless the finish button runs while an adapter exists and the chosen entry
	 * equals the localized China string.
	 */
	private boolean isChinaSelected;

	@Override
	protected void onInit() {
		
	}

	@Override
	protected void onLoadData() {
		// Passes mItems itself, so the first sort reorders mItems in place; after that,
		// mItems.get(0) is the first name in sorted order.
		new Poplulate().execute(mItems);
	}

	@Override
	protected void onRefreshView() {
		
	}

	@Override
	protected void onTitleBarBtnClick(View v, SLTitleBarConfig.TitleBtnClickState clickState) {
		if(clickState == SLTitleBarConfig.TitleBtnClickState.LEFT_BTN_CLICKED){
			finish();
		}else if(clickState == SLTitleBarConfig.TitleBtnClickState.RIGHT_TXT_CLICKED){
			String selctCountry = "";
			if(mCountryAdapter!=null){
				// A non-negative selection indexes mListItems, which also holds section letters; a
				// negative one falls back to the first entry of mItems.
				int selectPosition = mCountryAdapter.getSelectPosition();
				if(mListItems != null && selectPosition >= 0){
					selctCountry = mListItems.get(selectPosition);
				}else{
					selctCountry = mItems.get(Math.max(selectPosition, 0));
				}
				// Only the China entry maps to region "zh". Every other choice, including a
				// selected section letter, is stored as "DEFAULT".
				if (selctCountry.equals(getString(R.string.txt_china))) {
					selctCountry = "zh";
					isChinaSelected = true;
				}else {
					selctCountry = "DEFAULT";
					isChinaSelected = false;
				}
				SLPulseFlexApp.getInstance().setUserRegionCode(selctCountry);
				SLSpUtils.getInstance().putString("COUNTRY_SELECT", selctCountry);
			}
			
			// Cleared whether or not an adapter existed.
			SLSpUtils.getInstance().putBoolean("first_use_app_new", false);
			
			Class<?> clsName = null;
			// The login flag takes priority; otherwise the China choice picks SLRegister2Activity
			// over SLRegisterActivity.
			if (isFromLoginBtnClicked) {
				clsName = SLLoginActivity.class;
			}else {
				if (isChinaSelected) {
					clsName = SLRegister2Activity.class;
				}else {
					clsName = SLRegisterActivity.class;
				}
			}
			Intent intent = new Intent(this, clsName);
			startActivity(intent);
			
			// Finishes the splash screen, if an instance is held, as well as this one, so neither
			// stays behind the next screen.
			if (SLSplashActivity.getInstance()!=null) {
				SLSplashActivity.getInstance().finish();
			}
			
			finish();
		}
	}

	@Override
	protected SLTitleBarConfig getTitleBarConfig() {
		return new SLTitleBarConfig()
		.setShowTitleBar(true)
		.setShowLeftBtnInTitleBar(true)
		.setLeftBtnInTitleBarBkgResId(R.drawable.back)
		.setShowTextInTitleBar(true)
		.setTxtOnTitleBar(getString(R.string.title_txt_select_country))
		.setShowRightTxtInTitleBar(true)
		.setTxtOnTitleBarRight(getString(R.string.titile_finish));
	}

	@Override
	protected View onCreateSubActivityView(LayoutInflater layoutInflater) {
		isFromLoginBtnClicked = getIntent().getBooleanExtra("isFromLoginBtnClicked", false);
		View view = View.inflate(this, R.layout.activity_select_country_info, null);
		m_lv_county = (PinnedHeaderListView) view.findViewById(R.id.lv_county);
		m_lv_search = (EditText) view.findViewById(R.id.search_view);
		mCountryArray = getResources().getStringArray(R.array.country_name_array);
		// A separate ArrayList copy of the resource array; it is the source for the first load and
		// for every filter pass.
		mItems = new ArrayList<String>(Arrays.asList(mCountryArray));
		mLoadingView = (ProgressBar)view.findViewById(R.id.loading_view);
		mEmptyView = (TextView)view.findViewById(R.id.empty_view);
		// 各个index在mListItems中的位置
		mListSectionPos = new ArrayList<Integer>();
		// 全部data
		mListItems = new ArrayList<String>();
		
		m_lv_county.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes mListItems; the adapter draws the selection, so the list is
				// redrawn.
				mCountryAdapter.setSelectPosition(position);
				mCountryAdapter.notifyDataSetChanged();
			}
		});
		m_lv_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				 String st = s.toString();
				 if(mCountryAdapter != null &&  st!=null)
				 {
				  // Empty text is passed on as well; ListFilter treats an empty constraint as
				  // "show everything".
				  mCountryAdapter.getFilter().filter(st);
				 }
			}
		});
		
		
		return view;
	}
	private void setListAdaptor() {
		mCountryAdapter = new SLCountryAdapter(this, R.layout.item_country_select_list, mListItems, mListSectionPos);
		m_lv_county.setAdapter(mCountryAdapter);
		// Selects the first name of the full sorted list; if a filtered list lacks that name,
		// indexOf gives -1, which the finish button turns into the first entry of mItems.
		mCountryAdapter.setSelectPosition(mListItems.indexOf(mItems.get(0)));
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// The index bar layout is inflated against the list without being attached; its
		// IndexBarView then receives the same shared lists as the adapter.
		View Indexview = inflater.inflate(R.layout.layout_index_bar_view, m_lv_county, false);
		m_lv_county.getHeight();
		mIndexBarView = (IndexBarView) Indexview.findViewById(R.id.ibv_right_view);
		mIndexBarView.setData((PinnedHeaderListView) m_lv_county, mListItems, mListSectionPos);
		((PinnedHeaderListView) m_lv_county).setIndexBarView(mIndexBarView);

		m_lv_county.setOnScrollListener(mCountryAdapter);
	}
	
	/**
	 * True when the language code ends with "zh", for example "zh"; this picks pinyin sorting and
	 * pinyin-based section letters.
	 */
	private boolean isZh() {
	     Locale locale = getResources().getConfiguration().locale;
	     String language = locale.getLanguage();
	     if (language.endsWith("zh"))
	      return true;
	     else
	      return false;
	}
	
	/**
	 * 根据输入字符串来显示或隐藏IndexBarView
	 */
	private void setIndexBarViewVisibility(String constraint)
	{
		// Null or empty text shows the index bar; any search text hides it.
		if (constraint == null || constraint.length() <= 0)
		{
			((PinnedHeaderListView) m_lv_county).setIndexBarVisibility(true);
		} else
		{
			((PinnedHeaderListView) m_lv_county).setIndexBarVisibility(false);
		}
	}
	
	/**
	 * 过滤数据类
	 * 
	 */
	public class ListFilter extends Filter
	{
		@Override
		protected FilterResults performFiltering(CharSequence constraint)
		{
			// Matching is a prefix test in lower case under the default locale: "al" matches
			// "Albania" and "Algeria" but not "Mali".
			String filterString = constraint.toString().toLowerCase(Locale.getDefault());
			FilterResults results = new FilterResults();
			if(constraint != null && constraint.toString().length() > 0)
			{
				ArrayList<String> filterItems = new ArrayList<String>();
				
				synchronized(this)
				{
					for(String item : mItems)
					{
						if(item.toLowerCase(Locale.getDefault()).startsWith(filterString))
						{
							filterItems.add(item);
						}
					}
					results.count = filterItems.size();
					results.values = filterItems;
				}
			}
			else
			{
				synchronized(this)
				{
					results.count = mItems.size();
					// An empty constraint returns mItems itself, not a copy, so the next Poplulate
					// run sorts mItems in place.
					results.values = mItems;
				}
			}
			return results;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results)
		{
			List<String> items = (ArrayList<String>)results.values;
			// Hides the index bar for non-empty text, then rebuilds the sections from the matches
			// alone.
			setIndexBarViewVisibility(constraint.toString());
			new Poplulate().execute(items);
		}
		
	}
	
	/**
	 * 给名称按照拼音排序
	 * 中文按照拼音，英文按照字母顺序
	 * 
	 *
	 */
	public class SortIgnoreCaseByZh implements Comparator<String>
	   {

	    @Override
	    public int compare(String object1, String object2)
	    {
	     // Stays -1 if pinyin conversion throws, so object1 sorts before object2 in that case.
	     int result = -1;
	     try{
	      
	      // Both names become toneless pinyin with no separator and are compared ignoring case, so
	      // Chinese and Latin names share one alphabetical order.
	      result = PinyinHelper.convertToPinyinString(object1, "", PinyinFormat.WITHOUT_TONE).compareToIgnoreCase(PinyinHelper.convertToPinyinString(object2, "", PinyinFormat.WITHOUT_TONE));
	     
	     } catch (PinyinException e) {
	      e.printStackTrace();
	     }
	     return result;
	    }
	   }
	
	public class SortIgnoreCase implements Comparator<String>
	{
		@Override
		public int compare(String object1, String object2)
		{
			return object1.compareToIgnoreCase(object2);
		}
	}
	
	private class Poplulate extends AsyncTask<List<String>, Void, Void> {

        /**
         * Buffers owned by this task, so the background thread never writes the lists the adapter
         * reads; they are copied over only in onPostExecute.
         */
        private final List<String> listItems = new ArrayList<String>();
        private final List<Integer> listSectionPos = new ArrayList<Integer>();
        
        private void showLoading(View contentView, View loadingView,View emptyView) {
            contentView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } 
        
        private void showContent(View contentView, View loadingView,View emptyView) {
            contentView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
        
        private void showEmptyText(View contentView, View loadingView,View emptyView) {
            contentView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        
        @Override
        protected void onPreExecute() {
            showLoading(m_lv_county, mLoadingView,mEmptyView);
            super.onPreExecute();
        }

		/**
		 * The guard below tests mItems, not the list passed in; an empty filter result just
		 * produces no rows.
		 */
		@Override
		protected Void doInBackground(List<String>... params) {
			// 全部data
			List<String> items = params[0];
			 //先要按照数据名称排序
			if(mItems.size()>0)
			{
			 if(isZh()){
			  Collections.sort(items, new SortIgnoreCaseByZh());
			 }else{
			  Collections.sort(items, new SortIgnoreCase());
			 }
			 
			String prev_section = "";
			// 循环data数组塞到pinnedheaderlistview要求的两个list里
			// 1、全体名字及index list:mListItems
			// 2、index的list:mListSectionPos，
			for (String current_item : items) {
				String current_section = "";
				if(isZh())
				{
				 try {
				  // The section is the upper-cased first letter of the pinyin; if conversion
				  // throws, it stays "".
				  current_section = PinyinHelper.convertToPinyinString(current_item, "", PinyinFormat.WITHOUT_TONE)
				    .substring(0, 1).toUpperCase(Locale.getDefault());
				 } catch (PinyinException e) {
				  e.printStackTrace();
				 }
				}
				else
				{
				 // Outside a Chinese locale, the first character of the raw name is the section.
				 current_section = current_item.substring(0, 1).toUpperCase(Locale.getDefault());
				}
                        //上一轮和这次循环的index不一样的话
				if (!prev_section.equals(current_section)) {
					//当前index加到mListItems里
					listItems.add(current_section);
					//加名字加到mListItems全体名字list
					listItems.add(current_item);
					//当前里面的序号
					listSectionPos.add(listItems.indexOf(current_section));
					//给前一轮循环index附值，下一次进来就可以用这个来判断是否是同一个序号
					prev_section = current_section;
				} else {
					//index一样的话，直接加名字
					listItems.add(current_item);
				}
			}
			}
			return null;
		}
		
        @Override
        protected void onPostExecute(Void result) {
            // A cancelled run leaves the shared lists untouched.
            if(isCancelled()) {
                //manually cancelled
            } else {
                // The lists are refilled in place, not reassigned, because these same list objects
                // were passed to the adapter and the index bar.
                mListItems.clear();
                mListItems.addAll(listItems);
                mListSectionPos.clear();
                mListSectionPos.addAll(listSectionPos);
                if (mCountryAdapter != null) {
                    mCountryAdapter.notifyDataSetChanged();
                }
                if (mListItems.size() <= 0) {
                    showEmptyText(m_lv_county,mLoadingView,mEmptyView);
                }else{
                	// Every non-empty run builds a new adapter, which also resets the selection
                	// through setListAdaptor.
                	setListAdaptor();
                    showContent(m_lv_county,mLoadingView,mEmptyView);
                }
                
            }
            super.onPostExecute(result);
        }
    }
}
