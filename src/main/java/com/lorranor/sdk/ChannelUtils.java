/*
 * Every on…Respone method passes through respone, which logs the name and values under the tag
 * ChannelUtils. It then forwards them to the single listener set by setResponeListener. The values
 * keep their call order; onLoginRespone, for example, gives name, uid, token, extra.
 * actionActivity is the activity that AppActivity stores in onCreate, and getActivity returns it.
 */
package com.lorranor.sdk;

import android.app.Activity;
import android.util.Log;

import com.lorranor.luan2.AppActivity;

import java.util.Arrays;

/**
 * Answers to the game. Each response is logged and handed to the listener that the game sets;
 * responses may come from any thread.
 */
public class ChannelUtils {
	public static AppActivity actionActivity;

	private static ResponeListener listener;

	public interface ResponeListener {
		/**
		 * values may be empty, as for onLogoutRespone.
		 */
		void onRespone(String name, String... values);
	}

	public static void setResponeListener(ResponeListener responeListener) {
		listener = responeListener;
	}

	public static Activity getActivity() {
		return actionActivity;
	}

	public static void onInitedRespone(String para) {
		respone("onInitedRespone", para);
	}

	public static void onLoginRespone(String name, String uid, String token, String extra) {
		respone("onLoginRespone", name, uid, token, extra);
	}

	public static void onLogoutRespone() {
		respone("onLogoutRespone");
	}

	public static void onPayRespone(String para) {
		respone("onPayRespone", para);
	}

	public static void onExtenInterRespone(String functionName, String para) {
		respone("onExtenInterRespone", functionName, para);
	}

	private static void respone(String name, String... values) {
		Log.i("ChannelUtils", name + " " + Arrays.toString(values));
		// The field is read once into a local, so a listener that another thread clears between
		// the check and the call cannot cause a NullPointerException.
		ResponeListener l = listener;
		if (l != null) {
			l.onRespone(name, values);
		}
	}
}
