// Stand-in for the crash-reporting SDK's Fabric entry point (not served by any registry here).
// It takes the kits it is given and reports nothing anywhere.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

	public static void with(Context context, Object... kits) {
	}

	public static void with(Fabric fabric) {
	}

	public static class Builder {

		public Builder(Context context) {
		}

		public Builder kits(Object... kits) {
			return this;
		}

		public Builder debuggable(boolean debuggable) {
			return this;
		}

		public Fabric build() {
			return new Fabric();
		}
	}
}
