/*
 * Fills the whole screen with a WebView and loads the "url" extra into it.
 */
package com.mivenex.swiftcloud;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/** Shows one tech sheet file, given as "url". */
public class ProductTechSheetViewer extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
