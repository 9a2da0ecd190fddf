/*
 * Builds server URLs from one base address and runs body-less POSTs whose parameters travel in the
 * query string. The reply comes back as UTF-8 text, and every failure is turned into null.
 */
package com.telredex.app.pts.network;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;

/**
 * The app's server addresses and the plain POST used by the store and Wi-Fi requests.
 */
public class ServerList {
	public static final String BACKEND = "http://203.0.113.10:705";

	/** URL of a server kind; "main" is the packet server. */
	public static String getUrlByServerType(String type) {
		// For example, type "main" gives the base address followed by "/pts/main".
		return BACKEND + "/pts/" + type;
	}

	/** POSTs to the full URL (query kept in it, no body); the UTF-8 body, or null on any failure. */
	public static String getServerPost(String address) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(address).openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			// Reading the input stream sends the request, and an HTTP error status throws here, so
			// it also yields null.
			InputStream is = conn.getInputStream();
			try {
				return IOUtils.toString(is, "utf-8");
			} finally {
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// conn is still null only when building the URL or opening the connection failed.
			if (conn != null) conn.disconnect();
		}
	}
}
