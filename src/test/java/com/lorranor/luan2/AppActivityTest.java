/*
 * Robolectric tests of AppActivity's start-up, back key and new-intent handling, each beginning
 * from the state ChannelTestBase resets. start(false) leaves the m2 preference mi_user_agree unset
 * so the privacy prompt appears; start(true) sets it first. Dialogs are read back through
 * ShadowAlertDialog, and the main looper is idled after each click so the work the click posts has
 * run before the checks.
 */
package com.lorranor.luan2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.lorranor.sdk.ChannelAndroid;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest extends ChannelTestBase {

	@Test
	public void firstStartAsksForAgreementThenInits() {
		AppActivity activity = start(false);
		AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		// While the prompt waits nothing is initialised, so the game has had no answer.
		assertTrue(responses.isEmpty());

		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After agreeing, init answers once with an empty value, and the agreement is saved so
		// later starts skip the prompt.
		assertEquals(Arrays.asList("onInitedRespone|"), responses);
		assertTrue(activity.getSharedPreferences("m2", Context.MODE_PRIVATE).getBoolean("mi_user_agree", false));
	}

	@Test
	public void laterStartSkipsThePrompt() {
		start(true);
		// Null means no dialog was shown in this test at all.
		assertNull(ShadowAlertDialog.getLatestDialog());
		assertEquals(Arrays.asList("onInitedRespone|"), responses);
	}

	@Test
	public void extenInterOpensPromptAgreementAndPrivacy() {
		AppActivity activity = start(true);
		ChannelBase channel = ChannelAndroid.sharePlatform();

		channel.extenInter("showUserAgree", "");
		Intent agreement = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, agreement.getAction());
		// showUserAgree and showUserPrivacy start ACTION_VIEW intents whose URLs end in
		// /agreement/1/1 and /privacy/1/1.
		assertTrue(agreement.getDataString(), agreement.getDataString().endsWith("/agreement/1/1"));

		channel.extenInter("showUserPrivacy", "");
		assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("/privacy/1/1"));

		// showUserPrompt shows the prompt again on demand, even after agreement.
		channel.extenInter("showUserPrompt", "");
		AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
	}

	@Test
	public void backKeyBeforeInitShowsExitTips() {
		// Before agreement the SDK is not initialised, so the back key brings up showTips rather
		// than the SDK exit.
		AppActivity activity = start(false);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog tips = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("确定要退出游戏吗？", shadowOf(tips).getMessage().toString());

		tips.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(tips.isShowing());
		// The negative button only dismisses the dialog; the activity keeps running.
		assertFalse(activity.isFinishing());
		// The dialog is shown again so its positive button can be pressed; ShadowProcess records
		// the kill.
		tips.show();
		tips.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void newIntentGoesToTheWeChatApi() throws Exception {
		final int[] answers = {0};
		// The channel is replaced before start, because onCreate uses whatever sharePlatform
		// returns.
		useChannel(new Channel() {
			@Override
			public void onResp(BaseResp resp) {
				answers[0] = resp.errCode == BaseResp.ErrCode.ERR_OK ? 1 : -1;
			}
		});
		AppActivity activity = start(true);
		// Starting the activity delivers no answer to onResp.
		assertEquals(0, answers[0]);

		// wx_type 2 with ERR_OK, passed to onNewIntent, reaches the channel's onResp with errCode
		// ERR_OK and sets answers to 1.
		Intent answer = new Intent().putExtra("wx_type", 2).putExtra("wx_errCode", BaseResp.ErrCode.ERR_OK);
		activity.onNewIntent(answer);
		assertEquals(1, answers[0]);
	}
}
