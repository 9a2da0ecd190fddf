/*
 * Immutable Serializable wrapper for one payload. The payload must itself be serializable for
 * PTSSession to write it.
 */
package com.telredex.packet.pts;

import java.io.Serializable;

/**
 * One message to or from the packet server.
 */
public class Packet<T> implements Serializable {
	private static final long serialVersionUID = 1L;
	private final T data;

	public Packet(T data) {
		this.data = data;
	}

	public T getData() {
		return data;
	}
}
