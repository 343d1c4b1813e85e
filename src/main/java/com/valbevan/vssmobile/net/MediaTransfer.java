/*
 * Talks to the web server with blocking HttpURLConnection calls, so callers must run it off the
 * main thread. The host comes from setServerHosts once it is set, and otherwise from the private
 * COUNTRY preferences with a built-in fallback. Requests without a body are GET and requests with
 * one are POST; both time out after 5 seconds.
 */
package com.valbevan.vssmobile.net;

import android.content.Context;

import com.valbevan.vssmobile.VSSApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 与web服务器的通信; 服务器地址来自"COUNTRY"设置的web_info
 */
public class MediaTransfer {

	private static String webHost;

	/**
	 * 注册和CMS服务器不经过这里, 只用web服务器
	 */
	public static void setServerHosts(String web, String register, String cms) {
		webHost = web;
	}

	public static String getWebHost(Context context) {
		if (webHost != null) {
			return webHost;
		}
		return context.getSharedPreferences("COUNTRY", 0).getString("web_info", "http://us.server.example");
	}

	/**
	 * 服务器上最新的软件版本号; 获取不到时返回-1
	 */
	public static int getServerVersionCode(Context context) {
		try {
			// trim drops a trailing newline before parsing; any network or number format error
			// becomes -1.
			return Integer.parseInt(request(getWebHost(context) + "/version/code", null).trim());
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * 告诉服务器报警已读
	 */
	public static void sendReadStatus(String mediaKey, String s, String channel) {
		try {
			request(getWebHost(VSSApplication.getInstance()) + "/readStatus",
					"mediaKey=" + URLEncoder.encode(mediaKey, "UTF-8") + "&s=" + URLEncoder.encode(s, "UTF-8")
							+ "&channel=" + URLEncoder.encode(channel, "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the whole response into memory and decodes it as UTF-8. An HTTP error status makes
	 * getInputStream throw, which the callers catch.
	 */
	private static String request(String url, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(5000);
		if (body != null) {
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
		}
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int n;
		while ((n = in.read(buffer)) != -1) {
			result.write(buffer, 0, n);
		}
		in.close();
		return result.toString("UTF-8");
	}
}
