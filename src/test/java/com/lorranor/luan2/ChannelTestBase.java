/*
 * Base class of the Robolectric tests. Its @Before resets the static state that survives between
 * tests in one JVM and installs a recording listener. Reflection reaches private fields: the
 * cached channel in ChannelAndroid, wxapi in WXEntryActivity, and the receivers, inited and sid of
 * the UCGameSdk singleton. The helpers start AppActivity, wait for answers coming from background
 * threads, and read the latest toast.
 */
package com.lorranor.luan2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import cn.uc.gamesdk.UCGameSdk;

import com.lorranor.ldt3.aligames.wxapi.WXEntryActivity;
import com.lorranor.sdk.ChannelAndroid;
import com.lorranor.sdk.ChannelUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts each test as a new process would: no channel, no WeChat API, a fresh UC SDK, and the
 * game's listener recording every response as "name|value|value…".
 */
public abstract class ChannelTestBase {
	/**
	 * Synchronized because answers arrive from background threads, such as PayData's, while the
	 * test thread reads the list.
	 */
	protected final List<String> responses = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void resetProcess() throws Exception {
		set(ChannelAndroid.class, null, "channel", null);
		set(WXEntryActivity.class, null, "wxapi", null);
		// Reset along with wxapi so a share or login request from an earlier test cannot shape how
		// WXEntryActivity reads the next answer.
		WXEntryActivity.wxSendReqType = 0;
		// The SDK is a singleton, so clearing its fields here stands in for a fresh process.
		UCGameSdk sdk = UCGameSdk.defaultSdk();
		((List<?>) get(UCGameSdk.class, sdk, "receivers")).clear();
		set(UCGameSdk.class, sdk, "inited", false);
		set(UCGameSdk.class, sdk, "sid", "");
		sdk.setCreateOrder(false);
		// Cleared so requests go to the built-in addresses unless a test starts its own server.
		System.clearProperty("pay.server.url");
		System.clearProperty("wx.api.url");
		ChannelUtils.setResponeListener(new ChannelUtils.ResponeListener() {
			@Override
			public void onRespone(String name, String... values) {
				// For example, onLoginRespone with a, b, c, d records "onLoginRespone|a|b|c|d";
				// with no values only the name is recorded, as "onLogoutRespone".
				List<String> parts = new ArrayList<>(Arrays.asList(values));
				parts.add(0, name);
				responses.add(String.join("|", parts));
			}
		});
	}

	/** Launches AppActivity; with agreed, the privacy prompt was answered at an earlier start. */
	protected AppActivity start(boolean agreed) {
		if (agreed) {
			// commit writes synchronously, so the flag is stored before the activity is created.
			RuntimeEnvironment.getApplication().getSharedPreferences("m2", Context.MODE_PRIVATE)
					.edit().putBoolean("mi_user_agree", true).commit();
		}
		// setup runs create, start and resume.
		return Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	/** Runs the main looper until count responses have come, from any thread. */
	protected void waitForResponses(int count) throws InterruptedException {
		// Checks every 20 ms for up to ten seconds, idling the main looper each time so work
		// posted to it can answer. A last idle runs anything posted after the count was reached,
		// and on timeout the assert message lists every answer received.
		long end = System.currentTimeMillis() + 10000;
		while (responses.size() < count && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("responses so far: " + responses, responses.size() >= count);
	}

	/** Gives background work time to answer, then runs the main looper. */
	protected void settle() throws InterruptedException {
		// A fixed 500 ms, for checks whose expected outcome is that no further answer arrives.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void useChannel(ChannelBase channel) throws Exception {
		set(ChannelAndroid.class, null, "channel", channel);
	}

	/**
	 * target is null for static fields.
	 */
	private static Object get(Class<?> type, Object target, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}

	/**
	 * target is null for static fields; setAccessible lets private fields be written.
	 */
	private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}
}
