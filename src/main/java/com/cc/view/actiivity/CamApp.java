/*
 * Provides app-wide services: one lazily built Volley request queue, typed get and set helpers
 * over preferences, and Answers custom events that carry a single "eventdata" attribute. The
 * preference helpers work only after onCreate has run.
 */
package com.cc.view.actiivity;

import android.app.Application;
import android.content.SharedPreferences;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import io.fabric.sdk.android.Fabric;

/**
 * Holds a static instance and the shared "evbelio" preferences. Crashlytics starts first in
 * onCreate.
 */
public class CamApp extends Application {

	/**
	 * Because instance is set here, get() is non-null before onCreate, although the preferences
	 * are still null at that point.
	 */
	public CamApp() {
		instance = this;
	}

	public static CamApp get() {
		return instance;
	}
	
	private static CamApp instance;
	/**
	 * Static so any class can reach them, but they are null until onCreate runs.
	 */
	public static SharedPreferences mPreference;
	public static SharedPreferences.Editor mEdit;
	private RequestQueue mRequestQueue;

	/**
	 * Names passed as the event name to LogCrashlyticsEvent.
	 */
	public static String CRASLYTICS_EVENT_MONTHLY_SUBSCRIPTION = "Monthly Subscription";
	public static String CRASLYTICS_EVENT_YEARLY_SUBSCRIPTION = "Yearly Subscription";
	public static String CRASLYTICS_EVENT_SUPSCRIPTION_OPEN = "Supscription Open";
	public static String CRASLYTICS_EVENT_PURCHASE_OPEN = "Purchase Open";
	public static String CRASLYTICS_EVENT_USER_SIGNUP = "User SignUp";
	public static String CRASLYTICS_EVENT_USER_LOGIN = "User Login";
	public static String CRASLYTICS_EVENT_FORGET_PASSWORD = "Forget Password";

	@Override
	public void onCreate() {
		super.onCreate();
		Fabric.with(this, new Crashlytics());
		instance = this;
		mPreference = getSharedPreferences("evbelio", MODE_PRIVATE);
		mEdit = mPreference.edit();
	}

	/**
	 * One request queue, and so one set of worker threads, for all the app's web requests.
	 */
	public synchronized RequestQueue getRequestQueue() {
		// synchronized, so two threads cannot both see null and build two queues.
		if (mRequestQueue == null)
			mRequestQueue = Volley.newRequestQueue(this);
		return mRequestQueue;
	}

	/**
	 * commit() returns only after the synchronous disk write.
	 */
	public void setString(String key, String value) {
		mEdit.putString(key, value);
		mEdit.commit();
	}

	public String getValue(String key) {

		// A missing key reads as an empty string, never null.
		return mPreference.getString(key, "");
	}

	public void setBoolean(String key, boolean value) {
		mEdit.putBoolean(key, value);
		mEdit.commit();
	}

	public boolean getBoolean(String key) {
		// A missing key reads as false.
		return mPreference.getBoolean(key, false);
	}

	/**
	 * Clears every key in the "evbelio" file, not only login data.
	 */
	public void onLogout() {
		mEdit.clear();
		mEdit.commit();
	}

	public static void LogCrashlyticsEvent(String event_name, String data) {
		Answers.getInstance().logCustom(
				new CustomEvent(event_name).putCustomAttribute("eventdata",
						data));
	}
}
