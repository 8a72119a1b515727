/*
 * Shows a bundled privacy HTML page full-screen in a WebView, with an indeterminate spinner dialog
 * until the page finishes loading.
 */
package com.beldario.light;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class PrivacyActivity extends Activity{

    /**
     * Dismisses the spinner once loading ends. progressDialog is assigned in onCreate before
     * loadUrl, so it is already set when this fires.
     */
    private WebViewClient client = new WebViewClient(){
        @Override
        public void onPageFinished(WebView view, String url){
            progressDialog.dismiss();
        }
    };
	private WebView webView;
    private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Loading...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        webView = new WebView(this);
        // Drops any cached copy, so the page is read again from the assets.
        webView.clearCache(true);
        webView.setBackgroundColor(Color.WHITE);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.setWebViewClient(client);
		setContentView(webView);
		WebSettings settings = webView.getSettings();
		settings.setSavePassword(false);
		settings.setSaveFormData(false);
		settings.setJavaScriptEnabled(true);
        // Together with the wide viewport, opens zoomed out so the page fits the screen width.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        webView.loadUrl("file:///android_asset/webviews/privacy.html");
		
	}

}
