package com.m2.m2privacy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

/**
 * Stand-in for the m2privacy library, which no registry serves: the privacy dialog shows the page
 * at its url with an agree button; other pages open in the browser.
 */
public class utils {
	public static void openPrivacyTips(Activity activity, String url, final M2CommonCallback callback) {
		WebView webView = new WebView(activity);
		webView.loadUrl(url);
		new AlertDialog.Builder(activity)
				.setView(webView)
				.setCancelable(false)
				.setPositiveButton("同意", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onResult("agree");
					}
				})
				.show();
	}

	public static void openUrl(Activity activity, String url) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
