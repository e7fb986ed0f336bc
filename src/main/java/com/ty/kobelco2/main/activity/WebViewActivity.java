/*
 * Shows a web page whose address arrives in the launching intent under URLS, inside a screen with
 * an optional title bar and a loading label. The back icon walks back through the page history
 * before closing the screen, and the label hides once loading reports full progress.
 */
package com.ty.kobelco2.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ty.kobelco2.R;
import com.ty.kobelco2.utils.BaseActivity;

/**
 * 加载webview
 * @描述  网页Activity
 *
 */

public class WebViewActivity extends BaseActivity {
	public static final String URLS = "url";
	private String url;
	private WebView wv_WebView;
	private ImageView ivBack;
	private TextView tvLoading;
	private RelativeLayout rlTitle;
	private TextView tvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);

		Intent intent = getIntent();
		url = intent.getStringExtra(URLS);
		Log.e(TAG , "onCreate: "+url );
		wv_WebView = (WebView) findViewById(R.id.wv_webview);
		ivBack = (ImageView) findViewById(R.id.iv_back);
		tvLoading = (TextView) findViewById(R.id.tv_loading);

		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(wv_WebView.canGoBack()) {
					wv_WebView.goBack();
				}else{
					finish();
				}
			}
		});

		rlTitle = (RelativeLayout) findViewById(R.id.rl_title);
		tvTitle = (TextView) findViewById(R.id.tv_title);

		// The title bar appears only when the isTitle extra is present and non-empty; titleName
		// then replaces the title text only if it is also non-empty.
		if(TextUtils.isEmpty(getIntent().getStringExtra("isTitle"))){
			rlTitle.setVisibility(View.GONE);
		}else{
			if(!TextUtils.isEmpty(getIntent().getStringExtra("titleName"))){
			tvTitle.setText(getIntent().getStringExtra("titleName"));
			}
		}
		init();
	}

	private void init() {
		wv_WebView.loadUrl(url);
		wv_WebView.getSettings().setDefaultTextEncodingName("utf-8");
		wv_WebView.getSettings().setDisplayZoomControls(false);
		wv_WebView.getSettings().setJavaScriptEnabled(true);
		wv_WebView.setWebChromeClient(new WebChromeClient(){
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Only a report of exactly 100 hides the label, and nothing in this screen makes
				// it visible again for later navigations.
				if(newProgress == 100){
					tvLoading.setVisibility(View.GONE);
				}
			}
		});

		WebSettings webSettings = wv_WebView.getSettings();
		//设置支持缩放
		webSettings.setSupportZoom(true);
		//设置出现缩放工具
		webSettings.setBuiltInZoomControls(true);

		// Starts at 25 percent scale with a wide viewport, so wide pages open zoomed out. The user
		// can pinch to zoom, while the on-screen zoom buttons stay hidden.
		wv_WebView.setInitialScale(25);//为25%
		wv_WebView.getSettings().setUseWideViewPort(true);//将图片调整到适合webview的大小
	}

}
