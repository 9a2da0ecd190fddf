/*
 * Pairs a display label (key) with the value it stands for, as SelectListView shows and returns
 * them.
 */
package kr.mirino.phoneusage.activity.ui;

/**
 * A list entry: the label shown and the value it stands for.
 */
public class KeyValue {
	public String key;
	public String value;

	public KeyValue(String key, String value) {
		this.key = key;
		this.value = value;
	}
}
