package com.lorranor.stub;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for WeChat's API server, a sign-in service that can't be had here. It issues tokens for
 * any login code, and answers /sns/oauth2/access_token, /sns/userinfo and /sns/oauth2/refresh_token
 * for the tokens it issued; anything else gets an errcode.
 */
public class WeChatApiServer extends JsonServer {
	private final Map<String, String> accessTokens = new ConcurrentHashMap<>();
	private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();

	@Override
	protected JSONObject answer(HttpExchange exchange) throws IOException, JSONException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		String path = exchange.getRequestURI().getPath();
		String openid = null;
		if (path.equals("/sns/oauth2/access_token")) {
			// WeChat also checks appid and secret and accepts a code only once; this stub ignores
			// both, so any code, even a repeated one, yields a fresh token pair for the same
			// openid.
			String code = query.get("code");
			if (code != null && !code.isEmpty()) {
				openid = "o_" + code;
			}
		} else if (path.equals("/sns/oauth2/refresh_token")) {
			openid = refreshTokens.remove(String.valueOf(query.get("refresh_token")));
		} else if (path.equals("/sns/userinfo")) {
			openid = accessTokens.get(String.valueOf(query.get("access_token")));
			if (openid != null && openid.equals(query.get("openid"))) {
				return new JSONObject().put("openid", openid).put("nickname", "nick_" + openid)
						.put("unionid", "union_" + openid);
			}
			openid = null;
		}
		if (openid == null) {
			return new JSONObject().put("errcode", 40001).put("errmsg", "invalid request");
		}
		String accessToken = UUID.randomUUID().toString();
		String refreshToken = UUID.randomUUID().toString();
		accessTokens.put(accessToken, openid);
		refreshTokens.put(refreshToken, openid);
		return new JSONObject().put("openid", openid).put("access_token", accessToken)
				.put("refresh_token", refreshToken).put("expires_in", 7200);
	}
}
