/*
 * Shows a web page full screen inside a WebView, with a spinner dialog until a page finishes
 * loading. onCreate creates and shows the dialog before it attaches the client, so onPageFinished
 * always has a dialog to dismiss. The URL comes from DataSources: the section page named by the
 * "page" extra, or the start page when that extra is absent.
 */
package com.beldario.light;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.beldario.light.data.DataSources;

/**
* The service's "Events, Dining & More" pages: its start page, or the page named by the extra
* "page".
*/
public class GardenInfoActivity extends Activity{

	/**
	 * Because a WebViewClient is set, links load inside this WebView instead of going to another
	 * app. The spinner is dismissed every time any page finishes.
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
		webView.setBackgroundColor(Color.WHITE);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.setWebViewClient(client);
		setContentView(webView);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		// Together with the wide viewport, this shows the page zoomed out to its full declared
		// width.
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);

		DataSources dataSources = DataSources.getInstance();
		String page = getIntent().getStringExtra("page");
		webView.loadUrl(page != null ? dataSources.getInfoSectionRemoteURL(page) : dataSources.getInfoSectionStartPage());
	}

}
