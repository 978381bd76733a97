/*
 * Fetches a JSON object by HTTP GET with Apache HttpClient, building a new client on each call.
 * The client's connection manager sends http through HttpClient's plain socket factory and https
 * through the SSL factory defined here. That factory connects a plain socket, then wraps it in a
 * TLS socket from the platform's default factory and checks the host name before HttpClient gets
 * the socket. Requests aimed at WX_API_URL can be redirected by a system property, which is read
 * again on every call.
 */
package com.imtoy.wechatdemo.util;

import org.apache.http.HttpHost;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.DefaultHostnameVerifier;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class JsonUtils {
	/**
	 * Only URLs starting with exactly this text are rewritten by initSSLWithHttpClinet.
	 */
	public static final String WX_API_URL = "https://api.weixin.qq.com";

	/**
	 * HttpClient's own SSL socket factory needs org.apache.http classes that Android carries in an
	 * older form, so https goes through the platform's SSL sockets and HttpClient's host name check.
	 */
	private static final LayeredConnectionSocketFactory SSL = new LayeredConnectionSocketFactory() {
		@Override
		public Socket createSocket(HttpContext context) {
			// The socket is returned unconnected; connectSocket below connects it and layers TLS
			// over it.
			return new Socket();
		}

		@Override
		public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
				InetSocketAddress localAddress, HttpContext context) throws IOException {
			if (localAddress != null) {
				socket.bind(localAddress);
			}
			// A connectTimeout of 0 waits without limit, as Socket.connect defines.
			socket.connect(remoteAddress, connectTimeout);
			// The host name is passed, not the resolved address, so TLS and the name check see the
			// name the URL asked for.
			return createLayeredSocket(socket, host.getHostName(), remoteAddress.getPort(), context);
		}

		@Override
		public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
			// With autoClose true, closing the TLS socket also closes the plain socket underneath.
			SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, target, port, true);
			// The handshake has to finish before verify, because the peer certificates are only in
			// the session afterwards.
			ssl.startHandshake();
			if (!new DefaultHostnameVerifier().verify(target, ssl.getSession())) {
				// Closing before the throw means a failed name check leaves no open connection.
				ssl.close();
				throw new SSLPeerUnverifiedException("certificate does not match " + target);
			}
			return ssl;
		}
	};

	/**
	 * GETs url and parses the body as JSON. The WeChat API's address in url is replaced by the
	 * system property wx.api.url when that is set. An HTTP error status throws
	 * ClientProtocolException.
	 */
	public static JSONObject initSSLWithHttpClinet(String url) throws ClientProtocolException, IOException, JSONException {
		if (url.startsWith(WX_API_URL)) {
			// If the property holds a local server's base, the WX_API_URL prefix is swapped for it
			// while the path and query stay. If the property is unset, the URL is rebuilt
			// unchanged.
			url = System.getProperty("wx.api.url", WX_API_URL) + url.substring(WX_API_URL.length());
		}
		// One client and one connection per call; nothing is pooled between calls.
		CloseableHttpClient client = HttpClients.custom()
				.setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory())
						.register("https", SSL)
						.build()))
				.build();
		try {
			// For a status below 300, BasicResponseHandler returns the body as a string; for 300
			// and above it throws. A body that is not a JSON object, an empty one included, makes
			// the JSONObject constructor throw JSONException.
			return new JSONObject(client.execute(new HttpGet(url), new BasicResponseHandler()));
		} finally {
			// Runs on success and on every exception, so the connection is always released.
			client.close();
		}
	}
}
