package com.galhttprequest;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHttpResponse;

/**
 * Replacement for the HTTP helper that no registry serves: a GET in the background that hands the
 * body to loadFinished, or calls loadFailed on a non-2xx answer (with that status) or an error (null).
 */
public class GalHttpRequest {
	public interface GalHttpRequestListener {
		void loadFinished(InputStream is, boolean fromCache);

		void loadFailed(HttpResponse respone, InputStream cacheInputStream);
	}

	private final String url;
	private GalHttpRequestListener listener;

	private GalHttpRequest(String url) {
		this.url = url;
	}

	public static GalHttpRequest requestWithURL(Context context, String url) {
		return new GalHttpRequest(url);
	}

	public void setListener(GalHttpRequestListener listener) {
		this.listener = listener;
	}

	public void startAsynchronous() {
		new Thread(new Runnable() {
			public void run() {
				get();
			}
		}).start();
	}

	private void get() {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				int code = connection.getResponseCode();
				if (code < 200 || code > 299) {
					listener.loadFailed(new BasicHttpResponse(HttpVersion.HTTP_1_1, code, connection.getResponseMessage()), null);
					return;
				}
				InputStream in = connection.getInputStream();
				byte[] body = in.readAllBytes();
				in.close();
				listener.loadFinished(new ByteArrayInputStream(body), false);
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			listener.loadFailed(null, null);
		}
	}
}
