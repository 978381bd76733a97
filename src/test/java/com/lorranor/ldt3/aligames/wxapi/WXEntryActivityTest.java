/*
 * Robolectric tests of the channel's WeChat paths: the feature checks, sharing, WeChat's answers
 * to WXEntryActivity, and login with token refresh. WeChat's presence is faked by installing its
 * package in the shadow package manager. Its replies are faked by launching WXEntryActivity with
 * wx_type, wx_errCode and wx_code extras. The login tests run a local WeChatApiServer and point
 * wx.api.url at it, so JsonUtils sends WeChat API calls there. Every check reads the game's
 * answers from the responses list of ChannelTestBase.
 */
package com.lorranor.ldt3.aligames.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import com.lorranor.luan2.AppActivity;
import com.lorranor.luan2.ChannelTestBase;
import com.lorranor.sdk.ChannelAndroid;
import com.lorranor.stub.WeChatApiServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest extends ChannelTestBase {
	/**
	 * The format slots are, in order, timeLine, webpage and imageName. "1","1","" makes a webpage
	 * share to scene 1; "0","0" with a file path makes an image share to scene 0.
	 */
	private static final String SHARE = "{\"shareType\":\"invite\",\"timeLine\":\"%s\",\"webpage\":\"%s\",\"imageName\":\"%s\","
			+ "\"linkUrl\":\"https://game.example/invite\",\"title\":\"Join\",\"desc\":\"Play with me\"}";

	/**
	 * Null unless a test started it; stopApiServer stops it after each test.
	 */
	private WeChatApiServer apiServer;

	@After
	public void stopApiServer() {
		if (apiServer != null) {
			apiServer.stop();
		}
	}

	private AppActivity startWithWeChat() {
		// The package has to be installed before the activity starts. Clearing responses
		// afterwards drops the init answer, so each test sees only its own answers.
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
		AppActivity activity = start(true);
		responses.clear();
		return activity;
	}

	/** WeChat returning to WXEntryActivity with its answer. */
	private WXEntryActivity answer(int type, int errCode, String code) {
		// In these tests wx_type 1 is a login answer and 2 a share answer, and an errCode of 0
		// means success.
		Intent intent = new Intent().putExtra("wx_type", type).putExtra("wx_errCode", errCode).putExtra("wx_code", code);
		// setup runs create, start and resume, so the answer has been handled by the time this
		// returns.
		return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
	}

	@Test
	public void supportsWeixinAndShare() {
		start(true);
		responses.clear();
		ChannelAndroid.sharePlatform().extenInter("SupportWeixin", "");
		ChannelAndroid.sharePlatform().extenInter("SupportShare", "");
		// Without WeChat installed, SupportWeixin still answers supportWx 1 but installedWx 0, and
		// SupportShare answers support 1.
		assertEquals(Arrays.asList("onExtenInterRespone|SupportWeixin|{\"supportWx\":\"1\",\"installedWx\":\"0\"}",
				"onExtenInterRespone|SupportShare|{\"support\":\"1\"}"), responses);

		// A second start in the same test, now with the package installed, turns installedWx to 1;
		// the cleared list puts that answer at index 0.
		startWithWeChat();
		ChannelAndroid.sharePlatform().extenInter("SupportWeixin", "");
		assertEquals("onExtenInterRespone|SupportWeixin|{\"supportWx\":\"1\",\"installedWx\":\"1\"}", responses.get(0));
	}

	@Test
	public void sharesAWebpageToTheTimeline() {
		AppActivity activity = startWithWeChat();
		ChannelAndroid.sharePlatform().extenInter("share", String.format(SHARE, "1", "1", ""));
		// The share request is an intent started by the activity and addressed to WeChat's
		// package, with its fields carried as wx_ extras.
		Intent request = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.tencent.mm", request.getPackage());
		assertEquals("https://game.example/invite", request.getStringExtra("wx_webpageUrl"));
		assertEquals("Join", request.getStringExtra("wx_title"));
		assertEquals("Play with me", request.getStringExtra("wx_description"));
		// A thumbnail is sent even though imageName is empty.
		assertNotNull(request.getByteArrayExtra("wx_thumbData"));
		// timeLine "1" becomes scene 1; the image test shows "0" becoming scene 0.
		assertEquals(1, request.getIntExtra("wx_scene", -1));
	}

	@Test
	public void sharesAnImageToAChatOnlyWhenTheFileReads() throws Exception {
		AppActivity activity = startWithWeChat();
		File image = new File(activity.getCacheDir(), "shot.png");
		FileOutputStream out = new FileOutputStream(image);
		// A real 200 by 120 PNG is written so the channel can read and decode it as the image and
		// its thumbnail.
		Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		ChannelAndroid.sharePlatform().extenInter("share", String.format(SHARE, "0", "0", image.getPath()));
		Intent request = shadowOf(activity).getNextStartedActivity();
		assertNotNull(request.getByteArrayExtra("wx_imageData"));
		assertNotNull(request.getByteArrayExtra("wx_thumbData"));
		assertEquals(0, request.getIntExtra("wx_scene", -1));

		// A path that does not exist starts no activity and shows the toast "截图不可读取" instead.
		ChannelAndroid.sharePlatform().extenInter("share", String.format(SHARE, "0", "0", image.getPath() + ".missing"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("截图不可读取", lastToast());
	}

	@Test
	public void shareWithoutWeChatOnlyTellsTheUser() {
		// No package is installed here, so the share stops at a toast and nothing is started.
		AppActivity activity = start(true);
		ChannelAndroid.sharePlatform().extenInter("share", String.format(SHARE, "1", "1", ""));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("未安装微信，请先安装", lastToast());
	}

	@Test
	public void weChatsShareAnswerReachesTheGame() {
		AppActivity activity = startWithWeChat();
		ChannelAndroid.sharePlatform().extenInter("share", String.format(SHARE, "1", "0", ""));
		// Parallel arrays: errCode 0 gives SharingSucceed, -2 SharingCanceled, and both -4 and -5
		// SharingFailed, each with its own toast.
		int[] codes = {0, -2, -4, -5};
		String[] names = {"SharingSucceed", "SharingCanceled", "SharingFailed", "SharingFailed"};
		String[] toasts = {"分享成功", "发送取消", "发送被拒绝", "发送返回"};
		for (int i = 0; i < codes.length; i++) {
			WXEntryActivity entry = answer(2, codes[i], null);
			// Each answer adds exactly one response, so index i lines up; the answer carries only
			// the request's shareType.
			assertEquals("onExtenInterRespone|" + names[i] + "|{\"shareType\":\"invite\"}", responses.get(i));
			assertEquals(toasts[i], lastToast());
			// WXEntryActivity finishes itself after every answer, whatever the code.
			assertTrue(entry.isFinishing());
		}
	}

	@Test
	public void loginsThroughWeChatThenRefreshes() throws Exception {
		apiServer = new WeChatApiServer();
		// Set before any API call; JsonUtils reads it on each request.
		System.setProperty("wx.api.url", apiServer.start());
		AppActivity activity = startWithWeChat();
		assertTrue(WXEntryActivity.showLoginView("wx"));
		Intent request = shadowOf(activity).getNextStartedActivity();
		// For "wx", showLoginView returns true and sends WeChat an auth request with scope
		// snsapi_userinfo.
		assertEquals("snsapi_userinfo", request.getStringExtra("wx_scope"));

		// Code c1 is exchanged with the stub server, and its answers derive from the code: openid
		// o_c1, nickname nick_o_c1, unionid union_o_c1.
		answer(1, 0, "c1");
		// The exchange runs off the main thread, so the test waits for the answer.
		waitForResponses(1);
		SharedPreferences wx = activity.getSharedPreferences("WX", Context.MODE_PRIVATE);
		String token = wx.getString("accessToken", "");
		// The token sent to the game is the one stored under accessToken in the WX preferences,
		// with the openid as extra.
		assertEquals("onLoginRespone|nick_o_c1|union_o_c1|" + token + "|{\"openid\":\"o_c1\"}", responses.get(0));
		assertEquals("o_c1", wx.getString("openId", ""));

		// With tokens stored, a second login answers from the API alone and sends WeChat no new
		// auth request.
		WXEntryActivity.showLoginView("wx");
		waitForResponses(2);
		assertTrue(responses.get(1), responses.get(1).startsWith("onLoginRespone|nick_o_c1|union_o_c1|"));
		assertNull(shadowOf(activity).getNextStartedActivity());

		// An unknown refresh token makes the refresh fail. The game then gets the channel's own
		// login: name 已登陆, empty uid, a 32 hex digit token ending _1, empty extra. The stored
		// refreshToken is cleared to "".
		wx.edit().putString("refreshToken", "unknown").commit();
		WXEntryActivity.showLoginView("wx");
		waitForResponses(3);
		assertTrue(responses.get(2), responses.get(2).matches("onLoginRespone\\|已登陆\\|\\|[0-9a-f]{32}_1\\|"));
		assertEquals("", wx.getString("refreshToken", "x"));
	}

	@Test
	public void failedWeChatLoginsTurnToChannelLogin() throws Exception {
		apiServer = new WeChatApiServer();
		System.setProperty("wx.api.url", apiServer.start());
		AppActivity activity = startWithWeChat();
		SharedPreferences wx = activity.getSharedPreferences("WX", Context.MODE_PRIVATE);
		WXEntryActivity.showLoginView("wx");
		answer(1, 0, "c1");
		long end = System.currentTimeMillis() + 10000;
		// Waits up to ten seconds, in 20 ms steps, for openId, which is stored once the token
		// exchange answers.
		while (wx.getString("openId", "").isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertEquals("o_c1", wx.getString("openId", ""));
		// tokens issued; a new API server knows none of them, so user info answers an errcode
		apiServer.stop();
		apiServer = new WeChatApiServer();
		// Requests after this point go to the new server, because the URL is read per call.
		System.setProperty("wx.api.url", apiServer.start());
		waitForResponses(1);
		// The errcode from user info ends in the channel's own login, with 已登陆 as name and an
		// empty uid.
		assertTrue(responses.get(0), responses.get(0).startsWith("onLoginRespone|已登陆||"));

		// the token exchange meets no server
		apiServer.stop();
		// Clearing WX drops the stored tokens, so the next login sends WeChat a new auth request
		// instead of refreshing.
		wx.edit().clear().commit();
		WXEntryActivity.showLoginView("wx");
		answer(1, 0, "c2");
		waitForResponses(2);
		// With no server running, the exchange fails with an I/O error and again ends in the
		// channel's own login.
		assertTrue(responses.get(1), responses.get(1).startsWith("onLoginRespone|已登陆||"));
	}
}
