/*
 * Creates the process-wide ChannelBase as a Channel on the first sharePlatform call and returns
 * that same object afterwards. Every caller, AppActivity included, reaches the channel only this
 * way. The tests reset or replace it through the private channel field.
 */
package com.lorranor.sdk;

import com.lorranor.luan2.Channel;
import com.lorranor.luan2.ChannelBase;

/**
 * Holds the one channel object that the game calls.
 */
public class ChannelAndroid {
	public static final int CHANNEL_ANDROID_UC = 2004;

	private static int platform;
	private static ChannelBase channel;

	public static void setPlatform(int p) {
		platform = p;
	}

	public static ChannelBase sharePlatform() {
		if (channel == null) {
			channel = new Channel();
		}
		return channel;
	}
}
