/*
 * Serializable slot that holds a start hour, an end hour and a save mode, which PrefUtil stores
 * per slot.
 */
package com.telredex.packet.pts;

import java.io.Serializable;

/**
 * A free-time slot of the plan: data used from startTime to endTime (hours 0..24) is not counted.
 */
public class DataFreeTime implements Serializable {
	private static final long serialVersionUID = 1L;

	public int startTime;
	public int endTime;
	public int saveMode;
}
