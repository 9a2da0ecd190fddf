/*
 * Starts from an all-unlimited CustomPlanAdapter, replaces or fills it according to "carrier",
 * then applies the reset day to whichever adapter was chosen.
 */
package kr.mirino.phoneusage.planadapter;

import android.content.Context;
import android.content.SharedPreferences;

import kr.mirino.phoneusage.AppLog;

/**
 * Builds the user's plan from what the setup saved in the default preferences: "carrier"
 * ("kt" or "custom"), "plan" (KT plan code), "plan_data"/"plan_call"/"plan_message" (custom) and
 * "reset_date" (day of month).
 */
public class PlanAdapter {

	public static GeneticPlanAdapter getAdapter(Context context) {
		GeneticPlanAdapter adapter = new CustomPlanAdapter();
		try {
			SharedPreferences prefs = AppLog.getSharedPreferences(context);
			String carrier = prefs.getString("carrier", null);
			// Any other carrier, or none, keeps the unlimited custom plan.
			if ("kt".equals(carrier)) {
				adapter = new KT_UNLIMITED(prefs.getInt("plan", 0));
			} else if ("custom".equals(carrier)) {
				adapter.data = prefs.getInt("plan_data", GeneticPlanAdapter.UNLIMITED);
				adapter.call = prefs.getInt("plan_call", GeneticPlanAdapter.UNLIMITED);
				adapter.message = prefs.getInt("plan_message", GeneticPlanAdapter.UNLIMITED);
			}
			adapter.resetDate = prefs.getInt("reset_date", 1);
		} catch (Exception e) {
			// getInt throws ClassCastException when a key holds another type; the adapter built so
			// far is returned, so a bad "reset_date" leaves the reset day as it was.
			e.printStackTrace();
		}
		return adapter;
	}
}
