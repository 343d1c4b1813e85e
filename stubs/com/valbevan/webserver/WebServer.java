/*
 * Replacement of the vendor's web server, which can't be had here: a small working HTTP server
 * on this machine that answers the app's requests (version code, read status, event images).
 */
package com.valbevan.webserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WebServer {

	private final HttpServer server;
	private volatile int versionCode;
	private final File imageDir;
	/** Bodies of the read-status reports, in arrival order. */
	public final List<String> readStatus = Collections.synchronizedList(new ArrayList<String>());

	/** Listens on 127.0.0.1 at a free port; images are served from imageDir. */
	public WebServer(int versionCode, File imageDir) throws IOException {
		this.versionCode = versionCode;
		this.imageDir = imageDir;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/version/code", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				reply(exchange, 200, String.valueOf(WebServer.this.versionCode).getBytes("UTF-8"));
			}
		});
		server.createContext("/readStatus", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				readStatus.add(new String(readAll(exchange.getRequestBody()), "UTF-8"));
				reply(exchange, 200, new byte[0]);
			}
		});
		server.createContext("/images/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				File file = new File(WebServer.this.imageDir,
						new File(exchange.getRequestURI().getPath()).getName());
				if (file.isFile()) {
					reply(exchange, 200, Files.readAllBytes(file.toPath()));
				} else {
					reply(exchange, 404, new byte[0]);
				}
			}
		});
		server.start();
	}

	/** The address to put in the app's web host setting. */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
