// Stand-in for the analytics kit (not served by any registry here): logCustom sends nothing
// anywhere.
package com.crashlytics.android.answers;

public class Answers {

	private static final Answers instance = new Answers();

	/**
	 * Gives an instance with no kit start-up, while the real Answers.getInstance relies on Fabric
	 * having started the kit.
	 */
	public static Answers getInstance() {
		return instance;
	}

	public void logCustom(CustomEvent event) {
	}
}
