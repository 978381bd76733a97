package com.lorranor.stub;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Scanner;

/**
 * Stand-in for the game's pay server, which is not in this project. It signs the posted order:
 * {"sign": MD5 hex of "accountId=…amount=…callbackInfo=…cpOrderId=…" and its key, "sign_type": "MD5"},
 * with an empty sign when accountId, amount or cpOrderId is missing or empty.
 */
public class PayServer extends JsonServer {
	private final String key;

	public PayServer(String key) {
		this.key = key;
	}

	@Override
	protected JSONObject answer(HttpExchange exchange) throws IOException, JSONException {
		Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
		JSONObject order = new JSONObject(scanner.hasNext() ? scanner.next() : "{}");
		String sign = "";
		if (!order.optString("accountId").isEmpty() && !order.optString("amount").isEmpty()
				&& !order.optString("cpOrderId").isEmpty()) {
			sign = sign(order);
		}
		return new JSONObject().put("sign", sign).put("sign_type", "MD5");
	}

	public String sign(JSONObject order) {
		StringBuilder text = new StringBuilder();
		for (String field : new String[] {"accountId", "amount", "callbackInfo", "cpOrderId"}) {
			text.append(field).append('=').append(order.optString(field));
		}
		text.append(key);
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
