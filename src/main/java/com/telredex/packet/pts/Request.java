/*
 * Serializable request that names its target server kind. Its string-to-string parameter map
 * starts empty and is filled by the caller before sending.
 */
package com.telredex.packet.pts;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A request to a server kind ("main"), with its parameters ("req" names the request).
 */
public class Request implements Serializable {
	private static final long serialVersionUID = 1L;
	public final String server;
	public Map<String, String> params = new HashMap<String, String>();

	public Request(String server) {
		this.server = server;
	}
}
