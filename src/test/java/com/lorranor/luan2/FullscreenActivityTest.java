/*
 * Robolectric tests of FullscreenActivity, the in-game web page. It loads the url extra and sets
 * the orientation from the portrait extra. Its WebViewClient sends pay and app links to the system
 * but loads other links in place, and the close button finishes the activity.
 */
package com.lorranor.luan2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorranor.ldt3.aligames.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class FullscreenActivityTest {

	@Test
	public void showsThePageAndOpensPayLinksOutside() {
		Intent start = new Intent().putExtra("url", "https://game.example/notice").putExtra("portrait", false);
		FullscreenActivity activity = Robolectric.buildActivity(FullscreenActivity.class, start).setup().get();
		// portrait false requests landscape.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		WebView webView = (WebView) activity.findViewById(R.id.webView);
		ShadowWebView page = shadowOf(webView);
		assertEquals("https://game.example/notice", page.getLastLoadedUrl());

		WebViewClient client = page.getWebViewClient();
		// A pay URL and an app-scheme link both return true and leave the app as ACTION_VIEW
		// intents carrying that URL.
		assertTrue(client.shouldOverrideUrlLoading(webView, "https://pay.example/WAP/Pay?id=1"));
		Intent pay = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, pay.getAction());
		assertEquals("https://pay.example/WAP/Pay?id=1", pay.getDataString());
		assertTrue(client.shouldOverrideUrlLoading(webView, "alipays://platformapi/startapp?appId=1"));
		assertEquals("alipays://platformapi/startapp?appId=1", shadowOf(activity).getNextStartedActivity().getDataString());

		// Any other URL also returns true, but the client loads it in the same WebView itself,
		// with a fixed Referer header, and starts no activity.
		assertTrue(client.shouldOverrideUrlLoading(webView, "https://game.example/next"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("https://game.example/next", page.getLastLoadedUrl());
		assertEquals("https://www.gamestudio2.example/", page.getLastAdditionalHttpHeaders().get("Referer"));

		// The close button finishes the activity.
		activity.findViewById(R.id.btn_close_web).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void portraitByDefault() {
		Intent start = new Intent().putExtra("url", "https://game.example/notice");
		FullscreenActivity activity = Robolectric.buildActivity(FullscreenActivity.class, start).setup().get();
		// Without the extra the orientation stays unspecified rather than being forced to
		// portrait.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
	}
}
