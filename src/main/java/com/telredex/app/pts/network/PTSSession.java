/*
 * Sends one Packet to the given URL as a Java-serialized POST body and returns the Packet read
 * back from the reply body. Any I/O failure, timeout or class-cast failure reaches the caller as
 * an exception.
 */
package com.telredex.app.pts.network;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.telredex.packet.pts.Packet;

/**
 * Packet exchange with the packet server: the packet is sent Java-serialized in an HTTP POST
 * body and the reply body is the serialized reply packet.
 */
public class PTSSession {

	public static Packet<?> sendPacket(String url, Packet<?> packet) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			conn.setRequestProperty("Content-Type", "application/x-java-serialized-object");
			ObjectOutputStream out = new ObjectOutputStream(conn.getOutputStream());
			out.writeObject(packet);
			// Closing the object stream finishes the request body, so the whole packet is written
			// before the reply is read.
			out.close();
			ObjectInputStream in = new ObjectInputStream(conn.getInputStream());
			try {
				return (Packet<?>) in.readObject();
			} finally {
				in.close();
			}
		} finally {
			// Disconnect runs whether the exchange returns or throws.
			conn.disconnect();
		}
	}
}
