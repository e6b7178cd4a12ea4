// Stand-in for the analytics kit (not served by any registry here): logCustom sends nothing
// anywhere; it only logs the event at debug level.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

	private static final Answers instance = new Answers();

	public static Answers getInstance() {
		return instance;
	}

	public void logCustom(CustomEvent event) {
		Log.d("Answers", "stand-in: " + event);
	}
}
