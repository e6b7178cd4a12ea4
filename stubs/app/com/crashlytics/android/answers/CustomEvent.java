// Stand-in for the analytics kit's custom event (not served by any registry here): Answers.logCustom
// sends it nowhere, so it keeps nothing.
package com.crashlytics.android.answers;

public class CustomEvent {

	public CustomEvent(String name) {
	}

	/**
	 * Returns itself for chaining as the real class does, but drops the pair that the real one
	 * records.
	 */
	public CustomEvent putCustomAttribute(String key, String value) {
		return this;
	}
}
