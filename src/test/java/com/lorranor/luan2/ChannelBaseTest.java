/*
 * Robolectric tests of the channel's init, login, pay, back key and loading dialog against the UC
 * SDK in the test classpath. The pay tests start a local PayServer with key "key" and point
 * pay.server.url at its /uc/sign path, so PayData posts each order there. The accountId slot of
 * ORDER decides the outcome: "a-1" is signed and paid, while an empty one gets an empty sign back.
 * settle is used where the expected result is that no further answer arrives.
 */
package com.lorranor.luan2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.view.KeyEvent;

import cn.uc.gamesdk.UCGameSdk;

import com.lorranor.sdk.ChannelAndroid;
import com.lorranor.stub.PayServer;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class ChannelBaseTest extends ChannelTestBase {
	/**
	 * accountId is the only format slot; every other order field is the same in all tests.
	 */
	private static final String ORDER = "{\"roleId\":\"1001\",\"roleName\":\"r\",\"roleLevel\":\"9\",\"diamond\":\"60\","
			+ "\"price\":\"6\",\"iapid\":\"7\",\"serverId\":\"3\",\"productId\":\"p7\",\"productName\":\"60 diamonds\","
			+ "\"orderId\":\"o-1\",\"accountId\":\"%s\"}";
	/**
	 * The answer the game gets for a finished pay: result 1 with order id o-1.
	 */
	private static final String PAID = "onPayRespone|{\"result\":\"1\",\"orderId\":\"o-1\"}";

	private PayServer payServer;

	@After
	public void stopPayServer() {
		if (payServer != null) {
			payServer.stop();
		}
	}

	private ChannelBase startWithPayServer() throws Exception {
		payServer = new PayServer("key");
		// The path is appended because PayData posts to the property's value exactly as given.
		System.setProperty("pay.server.url", payServer.start() + "/uc/sign");
		start(true);
		// Drops the init answer, so pay tests count only pay answers.
		responses.clear();
		return ChannelAndroid.sharePlatform();
	}

	@Test
	public void initRunsOnce() {
		start(true);
		ChannelAndroid.sharePlatform().init("");
		// A second init after the one start triggered adds no answer.
		assertEquals(Arrays.asList("onInitedRespone|"), responses);
	}

	@Test
	public void loginBeforeInitIsCaughtThenLoginAndLogout() {
		start(false);
		ChannelBase channel = ChannelAndroid.sharePlatform();
		channel.showLoginView("");
		// Login before init is refused without any answer to the game.
		assertTrue(responses.isEmpty());

		channel.init("");
		channel.showLoginView("");
		// The first answer is init's, the second the login.
		assertEquals(2, responses.size());
		// The channel's own login: name 已登陆, empty uid, a 32 hex digit token ending _1, empty
		// extra.
		assertTrue(responses.get(1), responses.get(1).matches("onLoginRespone\\|已登陆\\|\\|[0-9a-f]{32}_1\\|"));

		channel.logout();
		// Logout answers with the bare name and no values.
		assertEquals("onLogoutRespone", responses.get(2));
	}

	@Test
	public void payIsSignedByTheServerThenSentToTheSdk() throws Exception {
		ChannelBase channel = startWithPayServer();
		channel.payExtend("7", String.format(ORDER, "a-1"));
		waitForResponses(1);
		// settle after the first answer gives any second answer time to come, so a single PAID
		// shows only one arrived.
		settle();
		assertEquals(Collections.singletonList(PAID), responses);

		// the SDK checks the sign and its type before it creates the order, which answers again
		UCGameSdk.defaultSdk().setCreateOrder(true);
		channel.payExtend("7", String.format(ORDER, "a-1"));
		waitForResponses(3);
		// With order creation on, the same pay gives two further answers, three PAID in all.
		assertEquals(Arrays.asList(PAID, PAID, PAID), responses);
	}

	@Test
	public void emptySignStopsThePayWithATip() throws Exception {
		ChannelBase channel = startWithPayServer();
		// An empty accountId comes back with an empty sign, so the pay stops at the toast and the
		// game gets nothing.
		channel.payExtend("7", String.format(ORDER, ""));
		settle();
		assertEquals("获取sign失败", lastToast());
		assertTrue(responses.isEmpty());
	}

	@Test
	public void payServerDownReachesNothing() throws Exception {
		ChannelBase channel = startWithPayServer();
		payServer.stop();
		// Nulled so stopPayServer does not stop it twice; PayData then meets an I/O error and the
		// game gets no answer.
		payServer = null;
		channel.payExtend("7", String.format(ORDER, "a-1"));
		settle();
		assertTrue(responses.isEmpty());
	}

	@Test
	public void backKeyAfterInitExitsThroughTheSdk() {
		AppActivity activity = start(true);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// After init the back key goes to the SDK exit, which here finishes the activity and kills
		// the process without any dialog.
		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void loadingDialogShowsAndHides() throws Exception {
		// An anonymous subclass reaches showLoading and hideLoading through enterGame and
		// userCenter.
		Channel channel = new Channel() {
			@Override
			public void enterGame(String para) {
				showLoading(para);
			}

			@Override
			public void userCenter() {
				hideLoading();
			}
		};
		// Installed before start so that the activity and the test share this channel.
		useChannel(channel);
		start(true);
		channel.enterGame("进入游戏");
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The dialog is indeterminate and shows the text given to showLoading.
		assertTrue(dialog.isIndeterminate());
		assertEquals("进入游戏", shadowOf(dialog).getMessage().toString());

		channel.userCenter();
		assertFalse(dialog.isShowing());
	}
}
