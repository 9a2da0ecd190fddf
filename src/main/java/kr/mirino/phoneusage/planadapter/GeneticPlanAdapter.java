/*
 * Holds a plan's allowances and reset day and turns UsageCache's monthly entries into views and
 * notifications. Each kind goes through a UsageItem built with a value type that picks what it
 * shows, and the state it reports picks a colour. Subclasses change the name, MMS weight or
 * preferences source by overriding the small getters.
 */
package kr.mirino.phoneusage.planadapter;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import demo.galmoori.datausage.R;

import java.util.Calendar;

import kr.mirino.phoneusage.AppLog;
import kr.mirino.phoneusage.DateUtils;
import kr.mirino.phoneusage.UsageCache;
import kr.mirino.phoneusage.activity.FragmentSupportActivity;
import kr.mirino.phoneusage.service.UsageItem;

/**
 * A plan: data (MB), call (minutes) and message allowances, UNLIMITED meaning no limit, and the
 * day of month its usage resets. Builds the plan's views and the ongoing usage notification.
 */
public class GeneticPlanAdapter {
	/**
	 * Sentinel compared with ==, never used as an amount; any allowance equal to it is shown as
	 * unlimited.
	 */
	public static final int UNLIMITED = -1329812301;

	public int type;
	public int data;
	public int call;
	public int message;
	/**
	 * Day of month the usage resets; stays 1 unless PlanAdapter stores another.
	 */
	public int resetDate = 1;
	/** One UsageItem value type per kind (data, call, message): 1 shows what is left. */
	public String mTickerContentDefault = "111";

	public GeneticPlanAdapter() {
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getResetDate() {
		return resetDate;
	}

	/**
	 * Counts each sent MMS as one message here; subclasses may weigh it differently.
	 */
	public int getSentMMSWeight() {
		return 1;
	}

	public String toString() {
		return "";
	}

	public SharedPreferences getPlanSharedPreferences(Context ctx) {
		return AppLog.getSharedPreferences(ctx);
	}

	/** One row per kind with its bar and used/left amounts. */
	public View getOverview(Context ctx) {
		UsageCache uc = UsageCache.getInstance(ctx);
		LinearLayout layout = new LinearLayout(ctx);
		layout.setOrientation(LinearLayout.VERTICAL);
		addOverviewRow(ctx, layout, R.string.ue_kind_data, uc.getDataMonthUsage(null));
		addOverviewRow(ctx, layout, R.string.ue_kind_call, uc.getCallMonthUsage(null));
		addOverviewRow(ctx, layout, R.string.ue_kind_msg, uc.getMessageMonthUsage(null));
		return layout;
	}

	private void addOverviewRow(Context ctx, LinearLayout layout, int titleId, UsageCache.UsageEntry entry) {
		View row = LayoutInflater.from(ctx).inflate(R.layout.usage_overview_item, layout, false);
		UsageItem used = new UsageItem(ctx, ctx.getString(titleId), 0, entry);
		// Same entry again with value type 1, so one row can show the used amount and what is left
		// side by side.
		UsageItem left = new UsageItem(ctx, used.title, 1, entry);
		((TextView) row.findViewById(R.id.title)).setText(used.title);
		((ProgressBar) row.findViewById(R.id.ue_progress)).setProgress(used.percent100);
		TextView content = (TextView) row.findViewById(R.id.content);
		content.setText(ctx.getString(R.string.ue_used_left, used.value, left.value));
		int[] colors = {R.color.ue_state_normal, R.color.ue_state_warn, R.color.ue_state_over};
		// state 0, 1 or 2 picks the normal, warning or over colour; any other value would throw
		// ArrayIndexOutOfBoundsException.
		content.setTextColor(ctx.getResources().getColor(colors[used.state]));
		layout.addView(row);
	}

	public String getResetRemainString(Context ctx) {
		Calendar now = Calendar.getInstance();
		long next = DateUtils.getNextMonthTime(ctx, now);
		long today = DateUtils.getTime(ctx, now, Calendar.DATE);
		// Rounds instead of truncating, so a span an hour short of whole days, 2,588,400,000 ms or
		// 29.96 days, still reads 30.
		int days = (int) Math.round((next - today) / (24 * 60 * 60 * 1000.0));
		return ctx.getString(R.string.ue_reset_remain, days);
	}

	/** Plan name in R.id.title, allowances and reset day in R.id.content. */
	public View getPlanInfo(Context ctx) {
		View view = LayoutInflater.from(ctx).inflate(R.layout.usage_plan_info, null);
		((TextView) view.findViewById(R.id.title)).setText(toString());
		// The data allowance is multiplied as a long: 3000 MB is 3,145,728,000 bytes, above
		// Integer.MAX_VALUE.
		String unlimited = ctx.getString(R.string.ue_unlimited);
		((TextView) view.findViewById(R.id.content)).setText(ctx.getString(R.string.ue_plan_allowance,
				data == UNLIMITED ? unlimited : UsageCache.formatBytes(data * 1048576L),
				call == UNLIMITED ? unlimited : call + ctx.getString(R.string.unit_call_min),
				message == UNLIMITED ? unlimited : message + ctx.getString(R.string.unit_msg_count),
				getResetDate()));
		return view;
	}

	public Notification getNotification(Context ctx, UsageCache.UsageEntry dataEntry, UsageCache.UsageEntry callEntry, UsageCache.UsageEntry msgEntry) {
		// Appending the default guarantees at least three characters for charAt(0..2): a stored
		// "0" gives "0111", so data uses value type 0 and call and message type 1.
		String code = getPlanSharedPreferences(ctx).getString("notification_ticker_content", mTickerContentDefault) + mTickerContentDefault;
		UsageItem[] items = {
				new UsageItem(ctx, ctx.getString(R.string.ue_kind_data), code.charAt(0) - '0', dataEntry),
				new UsageItem(ctx, ctx.getString(R.string.ue_kind_call), code.charAt(1) - '0', callEntry),
				new UsageItem(ctx, ctx.getString(R.string.ue_kind_msg), code.charAt(2) - '0', msgEntry)};
		int[] ids = {R.id.ue_noti_data, R.id.ue_noti_call, R.id.ue_noti_msg};
		RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.usage_notification);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < items.length; i++) {
			// Each RemoteViews cell gets title and value on two lines, while the same pieces are
			// joined with " · " for the one-line content text.
			views.setTextViewText(ids[i], items[i].title + "\n" + items[i].value);
			text.append(i > 0 ? " · " : "").append(items[i].title).append(' ').append(items[i].value);
		}
		Intent intent = new Intent(ctx, FragmentSupportActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Ongoing, so the user can't swipe it away; a tap opens FragmentSupportActivity in a new
		// task.
		Notification notification = new Notification.Builder(ctx).setSmallIcon(R.drawable.icon)
				.setContentTitle(ctx.getString(R.string.ue_noti_title)).setContentText(text)
				.setOngoing(true).setContent(views)
				.setContentIntent(PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_IMMUTABLE)).build();
		return notification;
	}
}
