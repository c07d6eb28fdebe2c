package com.galnetia.pulseflex.ui.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.constants.SLConstants;

/**
 * Shows a statement page (privacy policy or terms of service) whose URL the register screens pass
 * under SLConstants.LOAD_URL. The title bar carries the page's own title.
 */
public class SLStatementActivity extends SLBaseActivity {

	private WebView mWebView;
	private String mUrl;

	@Override
	protected void onInit() {
		mUrl = getIntent().getStringExtra(SLConstants.LOAD_URL);
	}

	@Override
	protected void onLoadData() {

	}

	@Override
	protected void onRefreshView() {

	}

	@Override
	protected void onTitleBarBtnClick(View view, SLTitleBarConfig.TitleBtnClickState clickState) {
		if (clickState == SLTitleBarConfig.TitleBtnClickState.LEFT_BTN_CLICKED) {
			finish();
		}
	}

	@Override
	protected SLTitleBarConfig getTitleBarConfig() {
		return new SLTitleBarConfig().setShowTitleBar(true)
				.setShowLeftBtnInTitleBar(true).setLeftBtnInTitleBarBkgResId(R.drawable.back)
				.setShowTextInTitleBar(true).setTxtOnTitleBar("");
	}

	@Override
	protected View onCreateSubActivityView(LayoutInflater layoutInflater) {
		View root = View.inflate(this, R.layout.activity_statement, null);
		mWebView = (WebView) root.findViewById(R.id.wv);
		// Links open in this view rather than in a browser.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				refreshTitle(title);
			}
		});
		mWebView.loadUrl(mUrl);
		return root;
	}
}
