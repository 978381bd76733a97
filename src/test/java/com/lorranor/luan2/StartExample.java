/*
 * Plays the game's part through one whole run: first start with the privacy prompt, agreement,
 * login, and a pay signed by a local PayServer, printing every answer the game gets.
 */
package com.lorranor.luan2;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.lorranor.sdk.ChannelAndroid;
import com.lorranor.sdk.ChannelUtils;
import com.lorranor.stub.PayServer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: Robolectric hosts the app, and this plays the game's part. Run by the README's start
 * command, not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample extends ChannelTestBase {

	@Test
	public void run() throws Exception {
		PayServer payServer = new PayServer("example-key");
		System.setProperty("pay.server.url", payServer.start() + "/uc/sign");
		// Replaces the base listener; only names are stored, which is enough for waitForResponses
		// to count answers.
		ChannelUtils.setResponeListener(new ChannelUtils.ResponeListener() {
			@Override
			public void onRespone(String name, String... values) {
				System.out.println("game <- " + name + " " + Arrays.toString(values));
				responses.add(name);
			}
		});

		// start(false) leaves the agreement unset, so the prompt shows.
		start(false);
		AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		System.out.println("privacy prompt shown: " + prompt.isShowing() + ", agreeing");
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the init that agreement triggers run and answer.
		shadowOf(Looper.getMainLooper()).idle();

		ChannelBase channel = ChannelAndroid.sharePlatform();
		channel.showLoginView("");
		channel.payExtend("7", "{\"roleId\":\"1001\",\"roleName\":\"hero\",\"roleLevel\":\"9\",\"diamond\":\"60\",\"price\":\"6\","
				+ "\"iapid\":\"7\",\"serverId\":\"3\",\"productId\":\"p7\",\"productName\":\"60 diamonds\",\"orderId\":\"o-1\",\"accountId\":\"a-1\"}");
		// Three answers are expected: init, login and pay, the last coming from PayData's
		// background thread.
		waitForResponses(3);
		// Stopped here, since this class has no @After method that would stop it.
		payServer.stop();
	}
}
