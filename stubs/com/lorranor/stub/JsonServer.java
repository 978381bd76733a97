/*
 * start binds a free loopback port and must come before stop; each request gets answer's JSON with
 * status 200, or an empty 400 on JSONException.
 */
package com.lorranor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Base of the server stand-ins in stubs/: answers every request with JSON, on a free loopback port.
 */
public abstract class JsonServer implements HttpHandler {
	private HttpServer server;

	/** Starts the server and returns its base address. */
	public String start() throws IOException {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
		server.createContext("/", this);
		server.start();
		return "http://" + loopback.getHostAddress() + ":" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	protected abstract JSONObject answer(HttpExchange exchange) throws IOException, JSONException;

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		byte[] body;
		try {
			body = answer(exchange).toString().getBytes("UTF-8");
		} catch (JSONException e) {
			body = new byte[0];
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(body.length == 0 ? 400 : 200, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
