package com.dorvovio.jjanguplusg.more;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP request: a GET when params is null, else a form POST of params. The JVM's proxy
 * settings apply.
 */
public class HttpRequest {
	private final String responseString;

	private HttpRequest(String responseString) {
		this.responseString = responseString;
	}

	/** The answered request, or null where the page can't be had. */
	public static HttpRequest send(Context context, String url, String params) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Each timeout is 10 s. A timeout throws SocketTimeoutException, an IOException, so it
			// gives null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (params != null) {
				// Having output makes HttpURLConnection send a POST.
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(params.getBytes("UTF-8"));
				out.close();
			}
			// Only 200 is accepted. Other 2xx codes give null too.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int readLen;
			while ((readLen = in.read(buffer)) != -1) {
				body.write(buffer, 0, readLen);
			}
			in.close();
			// Decoded as UTF-8 whatever charset the server declares.
			return new HttpRequest(body.toString("UTF-8"));
		} catch (IOException e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public String getResponseString() {
		return responseString;
	}
}
