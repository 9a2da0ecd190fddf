/*
 * update reads the four TrafficStats counters and compares them with the readings stored in the
 * "data_snapshot" preferences. It keeps the differences in the public fields and stores the new
 * readings for the next call. DataUsageUpdater then adds the mobile receive and send differences
 * to its period rows.
 */
package kr.mirino.phoneusage.datausage;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.TrafficStats;

/**
 * The TrafficStats counters since the last snapshot, which is kept in preferences because every
 * receiver makes a new one. The first snapshot only records the counters.
 */
public class DataUsageSnapshot {
	/**
	 * The lock is static, so all instances in the process share it. Without it, two receivers
	 * could read the same stored counters and count the same bytes twice.
	 */
	private static final Object LOCK = new Object();
	private final Context context;
	public long mobileRxDiff;
	public long mobileTxDiff;
	public long totalRxDiff;
	public long totalTxDiff;

	public DataUsageSnapshot(Context context) {
		this.context = context;
	}

	/** True when mobile data was used since the last snapshot. */
	public boolean update() {
		synchronized (LOCK) {
			SharedPreferences prefs = context.getSharedPreferences("data_snapshot", Context.MODE_PRIVATE);
			long[] now = {TrafficStats.getMobileRxBytes(), TrafficStats.getMobileTxBytes(),
					TrafficStats.getTotalRxBytes(), TrafficStats.getTotalTxBytes()};
			String[] keys = {"mobile_rx", "mobile_tx", "total_rx", "total_tx"};
			long[] diff = new long[4];
			boolean first = !prefs.contains(keys[0]);
			SharedPreferences.Editor editor = prefs.edit();
			for (int i = 0; i < 4; i++) {
				// TrafficStats returns -1 (UNSUPPORTED) when a counter isn't available, and
				// clamping to 0 keeps that from producing negative differences.
				now[i] = Math.max(0, now[i]);
				// For example, a stored 5000 and a current 7000 give 2000. A stored 5000 and a
				// current 300 are taken as a restart and give 300.
				long last = prefs.getLong(keys[i], 0);
				// counters restart from 0 after a reboot
				diff[i] = first ? 0 : (now[i] >= last ? now[i] - last : now[i]);
				editor.putLong(keys[i], now[i]);
			}
			// commit writes synchronously while the lock is held, so the next caller reads these
			// new values.
			editor.commit();
			mobileRxDiff = diff[0];
			mobileTxDiff = diff[1];
			totalRxDiff = diff[2];
			totalTxDiff = diff[3];
			// Only mobile bytes decide the result; the total differences are recorded but don't
			// count toward it.
			return mobileRxDiff + mobileTxDiff > 0;
		}
	}
}
