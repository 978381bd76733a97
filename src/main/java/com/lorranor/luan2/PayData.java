/*
 * Each call makes one POST on a new thread: the order JSON goes out as the UTF-8 body, and the
 * outcome comes back through PayDataCallBack. A 200 reply gives state 0 with the whole body. Any
 * other status gives the status itself, for example 500 with "HTTP 500". An I/O failure gives -1
 * with the exception message.
 */
package com.lorranor.luan2;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Posts an order to the game's pay server for its sign. The server's address is the system property
 * pay.server.url, or PAY_URL. The callback runs on a background thread.
 */
public class PayData {
	public static final String PAY_URL = "https://pay.gamestudio.example/uc/sign";

	public static void getPayDataCommon(final JSONObject data, final PayDataCallBack callBack) {
		new Thread() {
			public void run() {
				try {
					// The property is read on each call, so a test can point it at a local server
					// before paying.
					HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("pay.server.url", PAY_URL)).openConnection();
					// Ten seconds for connecting and ten for reading; a timeout surfaces as an
					// IOException and so as state -1.
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
					OutputStream out = conn.getOutputStream();
					out.write(data.toString().getBytes("UTF-8"));
					out.close();
					// getResponseCode completes the request and reads the status line.
					int code = conn.getResponseCode();
					if (code != HttpURLConnection.HTTP_OK) {
						callBack.getPayDataResult(code, "HTTP " + code);
						return;
					}
					InputStream in = conn.getInputStream();
					// The \A delimiter matches only at the start of input, so next() returns the
					// whole stream as one token. An empty body has no token and yields "".
					Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
					String body = scanner.hasNext() ? scanner.next() : "";
					in.close();
					callBack.getPayDataResult(0, body);
				} catch (IOException e) {
					// String.valueOf turns a null message into the text "null", so the callback
					// never gets a null result.
					callBack.getPayDataResult(-1, String.valueOf(e.getMessage()));
				}
			}
		}.start();
	}
}
