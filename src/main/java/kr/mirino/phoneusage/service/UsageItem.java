/*
 * Holds one row of usage for display: a usage fraction, the state ServiceHelper derives from it, a
 * title and a value text.
 */
package kr.mirino.phoneusage.service;

import android.content.Context;

import kr.mirino.phoneusage.UsageCache;

public class UsageItem {
	public int state;
	public float percent;
	public String title;
	public String value;
	public int percent100;

	public UsageItem(float pct, String title, String value) {
		this.percent = pct;
		this.state = ServiceHelper.getStateFromPercent(percent);
		this.title = title;
		this.value = value;
		this.percent100 = (int) (pct * 100);
	}

	public UsageItem(Context ctx, String title, int valueType, UsageCache.UsageEntry entry) {
		this.percent = entry.percent;
		this.state = ServiceHelper.getStateFromPercent(percent);
		this.title = title;
		this.percent100 = (int) (percent * 100);

		// percent100 truncates, so 0.456 gives 45; type 2 then shows "45 %" and type 3 shows "55
		// %". Types 0 and 1 use the entry's used and left text, and any other type leaves value
		// null.
		switch (valueType) {
		case 0:
			this.value = entry.getUsedString();
			break;
		case 1:
			this.value = entry.getLeftString();
			break;
		case 2:
			this.value = percent100 + " %";
			break;
		case 3:
			this.value = (100 - percent100) + " %";
			break;
		}
	}

}
