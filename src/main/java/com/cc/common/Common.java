/*
 * Gathers string constants and static helpers used across the screens: preference keys that double
 * as request parameter names, tip states, broadcast names, and helpers that build the shared URL
 * suffix, show styled alerts and reformat dates. Nothing here keeps state. Each dialog helper
 * builds, shows and then styles its dialog, and both formatedDate overloads end in DateUtil.
 */
package com.cc.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.cc.util.CustomAlertDialog;
import com.evbelio.app.MainActivity;

import java.text.SimpleDateFormat;

/**
 * Preference keys (stored through CamApp), broadcast names, the parameters every web call
 * carries, and small dialogs shared by the screens.
 */
public class Common {

	/**
	 * Renaming a key leaves values already saved under the old name unread.
	 */
	public static final String KEY_LOGIN = "is_login";
	public static final String KEY_SUBSCRIBED = "is_subscribed";
	public static final String DISPLAY_QUICK_TIPS = "display_quick_tips";
	// Also the HTTP parameter names of the web calls.
	public static final String KEY_EMAIL = "email";
	public static final String KEY_USERID = "user_id";
	public static final String KEY_USERNAME = "user_name";
	public static final String KEY_NOTIFICATION_COUNT = "notification_count";
	public static final String KEY_STORE_LIST = "store_list";
	public static final String KEY_MOCK_UP_1 = "mock_up_1";
	public static final String KEY_MOCK_UP_2 = "mock_up_2";
	public static final String KEY_MOCK_UP_3 = "mock_up_3";
	public static final String KEY_MOCK_UP_4 = "mock_up_4";

	// States of a tip (KEY_MOCK_UP_*): shown on the next chance, skipped this run, never again.
	public static final String VALUE_RESET = "reset";
	public static final String VALUE_NOT_NOW = "not_now";
	public static final String VALUE_NEVER = "never";

	/**
	 * Broadcast action that CamListFragment listens for to redraw its camera list.
	 */
	public static final String ACTION_UPDATE_CAM = "com.evbelio.app.ACTION_UPDATE_CAM";
	public static final String ACTION = "action";
	public static final String ACTION_CAMERALISTCHANGED = "camera_list_changed";

	/**
	 * Appended straight after the other parameters of a URL: "&os=android&app_version=N".
	 */
	public static String getCommanParameteras(Context context) {
		// Stays 0 when the package lookup throws, so the URL is still built; for example,
		// versionCode 14 gives "&os=android&app_version=14".
		int ver = 0;
		try {
			ver = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
		}
		return "&os=android&app_version=" + ver;
	}

	public static void showMessageAlert(Context context, String message) {
		// The dialog is shown before CustomAlertDialog styles it, because an AlertDialog's buttons
		// and views exist only after show.
		AlertDialog dialog = new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton("OK", null).show();
		CustomAlertDialog.customAlertDialog(context, dialog);
	}

	/**
	 * The server's refusal for an unsubscribed user; "Subscribe" opens the subscription screen.
	 */
	public static void showInappAlert(final Context context, String message) {
		AlertDialog dialog = new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton("Subscribe", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						// With no live MainActivity, the Subscribe button just closes the dialog.
						MainActivity main = MainActivity.getInstance();
						if (main != null)
							main.setSubscriptionFragment();
					}
				}).setNegativeButton("Cancel", null).show();
		CustomAlertDialog.customAlertDialog(context, dialog);
	}

	/**
	 * A time written with the default date-time format, shown as DateUtil.FORMAT_NOV_25_2016_HH_MM_SS_A.
	 */
	public static String formatedDate(String date) {
		// The pattern comes from the default locale's date-time format, so the text must have been
		// written in that same format on this device.
		return formatedDate(date, ((SimpleDateFormat) SimpleDateFormat.getDateTimeInstance()).toPattern());
	}

	/**
	 * A time written with pattern, shown as DateUtil.FORMAT_NOV_25_2016_HH_MM_SS_A; unparsable
	 * text comes back as it is.
	 */
	public static String formatedDate(String date, String pattern) {
		return DateUtil.changeLocalTimeFormat(date, pattern, DateUtil.FORMAT_NOV_25_2016_HH_MM_SS_A);
	}
}
