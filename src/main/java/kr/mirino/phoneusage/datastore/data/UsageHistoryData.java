/*
 * A plain holder filled by RequestHistory.parsing: name comes from "point_history" and point from
 * "point_change", both kept as the server's strings.
 */
package kr.mirino.phoneusage.datastore.data;

/**
 * One point log row: what the points were for and how many.
 */
public class UsageHistoryData {
	private String name;
	private String point;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}
}
