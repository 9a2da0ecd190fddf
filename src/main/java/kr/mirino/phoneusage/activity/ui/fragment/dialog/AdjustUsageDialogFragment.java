/*
 * Lets the user overwrite the current month's recorded usage for one of four kinds: data, call,
 * message or wibro. onStart loads that month's entry from UsageCache for the chosen type and shows
 * it in a read-only field. Below it sits a numeric input field. Save is enabled only while the
 * input parses as a non-negative integer. When pressed, Save writes the number through
 * UsageUpdater for the entry's date, records a notification click for data, call and message,
 * broadcasts an update request flagged clear_cache, and dismisses.
 */
package kr.mirino.phoneusage.activity.ui.fragment.dialog;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import demo.galmoori.datausage.R;

import kr.mirino.phoneusage.DateUtils;
import kr.mirino.phoneusage.UsageCache;
import kr.mirino.phoneusage.UsageUpdater;
import kr.mirino.phoneusage.activity.ui.TitleUnitEditText;
import kr.mirino.phoneusage.datausage.DataUsageProvider;
import kr.mirino.phoneusage.planadapter.PlanAdapter;
import kr.mirino.phoneusage.service.DataUpdateReceiver;
import kr.mirino.phoneusage.service.ServiceHelper;

public class AdjustUsageDialogFragment extends GeneticDialogFragment {
	/**
	 * Selects which usage the dialog adjusts and must be one of the TYPE_ constants; the
	 * no-argument constructor leaves it 0, which is TYPE_DATA.
	 */
	int type;
	private Activity activity;
	public static final int TYPE_DATA = 0;
	public static final int TYPE_CALL = 1;
	public static final int TYPE_MSG = 2;
	public static final int TYPE_WIBRO = 3;
	TitleUnitEditText inputField;
	/**
	 * Unit label for the input field: "MB" for data and wibro, otherwise a string resource.
	 */
	private String unit;

	public AdjustUsageDialogFragment() {
	}

	public AdjustUsageDialogFragment(int type) {
		activity = getActivity();
		this.type = type;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Fetched again here because by onStart the fragment is attached and getActivity returns
		// its host.
		activity = getActivity();

		UsageCache uc = UsageCache.getInstance(activity);
		int titleId = 0;
		String tickerDefault = PlanAdapter.getAdapter(getActivity()).mTickerContentDefault;
		PlanAdapter.getAdapter(getActivity()).getPlanSharedPreferences(getActivity()).getString("notification_ticker_content", tickerDefault).substring(0, 1);

		UsageCache.UsageEntry entry = null;

		// type must match one of these cases, since entry is dereferenced right after the switch.
		switch (type) {
		case TYPE_DATA:

			entry = uc.getDataMonthUsage(null);
			titleId = R.string.setting_adjust_data_usage;
			unit = "MB";
			break;

		case TYPE_CALL:
			entry = uc.getCallMonthUsage(null);
			titleId = R.string.setting_adjust_call_usage;
			unit = getString(R.string.unit_call_min);

			break;

		case TYPE_MSG:

			entry = uc.getMessageMonthUsage(null);
			titleId = R.string.setting_adjust_message_usage;
			unit = getString(R.string.unit_msg_count);
			break;

		case TYPE_WIBRO:
			entry = uc.getWibroMonthUsage();
			titleId = R.string.setting_adjust_wibro_usage;
			unit = "MB";
			break;
		}

		String dateString = DateUtils.getMonthString(entry);
		// Index 0 holds the amount and index 1 its unit, matching how currentField is filled
		// below.
		String[] usedString = entry.usedString;

		Log.d("LYK", "currentUsage : " + usedString[0] + " ::: " + usedString[1]);
		TitleUnitEditText currentField = new TitleUnitEditText(activity);
		currentField.setTitle(getString(R.string.datausage_activity_month_title) + "\n" + "( " + dateString + ")");
		currentField.setText(usedString[0]);
		currentField.setUnit(usedString[1]);
		// Disabled so the current figure is shown only as a reference next to the new value.
		currentField.setEnabled(false);

		setTitle(titleId);

		inputField = new TitleUnitEditText(activity);

		// A final copy is needed because entry is reassigned above and the anonymous listener can
		// capture only final locals.
		final UsageCache.UsageEntry finalEntry = entry;
		setPositiveButton(activity.getString(R.string.dialog_save), new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Reached only while Save is enabled, which the text watcher allows only after the
				// text has parsed as an integer.
				int newValue = Integer.valueOf(inputField.getText().toString());

				switch (type) {
				case TYPE_DATA:
					UsageUpdater.updateDataUsage(getContext(), DataUsageProvider.URI_DATA_MONTH, finalEntry.date, newValue);
					
					// The second argument differs per kind (1 data, 2 call, 3 message); the wibro
					// branch records no click.
					ServiceHelper.saveNotificationClick(getActivity(), 1, false);
					break;

				case TYPE_CALL:

					UsageUpdater.updateCallMonthUsage(getContext(), finalEntry.date, newValue);
					ServiceHelper.saveNotificationClick(getActivity(), 2, false);
					break;

				case TYPE_MSG:
					UsageUpdater.updateMessageMonthUsage(getContext(), finalEntry.date, newValue);
					ServiceHelper.saveNotificationClick(getActivity(), 3, false);
					break;
					
				case TYPE_WIBRO:
					UsageUpdater.updateWibroMonthUsage(getContext(), finalEntry.date, newValue);
					break;

				}

				// Asks DataUpdateReceiver's action to refresh after the write, with clear_cache
				// set to true.
				Intent i = new Intent(DataUpdateReceiver.ACTION_REQUEST_UPDATE);
				i.putExtra("clear_cache", true);
				getActivity().sendBroadcast(i);
				dismiss();

			}
		});
		setNegativeButton(activity.getString(R.string.popup_close), null);

		// Save starts disabled until the watcher sees valid input.
		setEnablePositiveButton(false);

		inputField.setInputType(InputType.TYPE_CLASS_NUMBER);
		inputField.setTitle(getString(R.string.usage_used) + "\n" + "( " + dateString + " )");
		inputField.setUnit(unit);
		inputField.showSoftKeyboard();
		inputField.setTextWatcher(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// For example, "120" parses to 120, which is at least 0, so Save is enabled; an
				// empty field makes valueOf throw, so Save is disabled.
				try {
					if (Integer.valueOf(s.toString()) >= 0) {

						setEnablePositiveButton(true);
					}
				} catch (Exception e) {

					setEnablePositiveButton(false);
				}

			}
		});
		// Stacks the current-value field above the input field.
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(currentField);
		layout.addView(inputField);
		setView(layout);

	}

}
