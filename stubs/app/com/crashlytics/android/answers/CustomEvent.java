// Stand-in for the analytics kit's custom event (not served by any registry here): a name and
// its attributes, which Answers.logCustom only logs locally.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public class CustomEvent {

	private final String name;
	private final Map<String, String> attributes = new LinkedHashMap<String, String>();

	public CustomEvent(String name) {
		this.name = name;
	}

	public CustomEvent putCustomAttribute(String key, String value) {
		attributes.put(key, value);
		return this;
	}

	@Override
	public String toString() {
		return name + " " + attributes;
	}
}
