/*
 * Forwards the activity's lifecycle, new intents and back key to the one shared channel from
 * ChannelAndroid.sharePlatform(). onCreate stores this instance in a static field and in
 * ChannelUtils.actionActivity before making any channel call. SDK init waits behind the agreement
 * check and runs from its callback. The back key never reaches the default handling; the channel
 * decides what it does.
 */
package com.lorranor.luan2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.lorranor.sdk.ChannelAndroid;
import com.lorranor.sdk.ChannelUtils;

/**
 * The launcher activity: joins the channel, asks for the privacy agreement on first start, then
 * initialises the SDK.
 */
public class AppActivity extends Activity {
	private static AppActivity activity;

	public static AppActivity getActivity() {
		return activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the channel calls below, so code they reach can get the activity through
		// getActivity or ChannelUtils.getActivity.
		activity = this;
		ChannelUtils.actionActivity = this;
		ChannelAndroid.sharePlatform().activityCreate(savedInstanceState);
		ChannelExtend.checkUserAgree(this, new AgreeCallback() {
			@Override
			public void onOk() {
				ChannelAndroid.sharePlatform().init("");
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return the new intent. An example is a WeChat
		// answer delivered to the already running activity before the channel handles it.
		setIntent(intent);
		ChannelAndroid.sharePlatform().onNewIntent(intent);
	}

	@Override
	protected void onDestroy() {
		// The channel is released before super.onDestroy, while the activity is still alive.
		ChannelAndroid.sharePlatform().activityDestory();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes the key, so the activity never finishes on its own. The
			// tests show the channel opening showTips before init and exiting through the SDK
			// after it.
			ChannelAndroid.sharePlatform().keybackActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The game's own exit dialog, shown by the back key before the SDK is initialised.
	 */
	public void showTips() {
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("确定要退出游戏吗？")
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
						// finish alone would leave the process and its static state running;
						// killing the process ends the game at once.
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}
}
