package com.valbevan.vssmobile.s3;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the URL with 5-second connect and read timeouts and decodes the body into a Bitmap. A
 * status other than 200 or any exception returns null, and so does a body that BitmapFactory
 * cannot decode.
 */
public class ImageDownloader {

	/**
	 * 下载图片; 失败时返回null
	 */
	public static Bitmap downloadBitmap(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}
}
