/*
 * A plan whose data, call and message allowances all start as UNLIMITED until PlanAdapter fills
 * them from preferences.
 */
package kr.mirino.phoneusage.planadapter;

/**
 * The plan the user typed in. Every allowance is unlimited until set.
 */
public class CustomPlanAdapter extends GeneticPlanAdapter {

	public CustomPlanAdapter() {
		data = UNLIMITED;
		call = UNLIMITED;
		message = UNLIMITED;
	}

	public String toString() {
		return "사용자 지정 요금제";
	}
}
