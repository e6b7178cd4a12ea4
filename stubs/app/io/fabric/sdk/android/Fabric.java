// Stand-in for the crash-reporting SDK's Fabric entry point (not served by any registry here).
// Keeps the kits it is given and reports nothing anywhere; it only logs at debug level.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

	private final Kit[] kits;

	Fabric(Kit[] kits) {
		this.kits = kits;
	}

	public static Fabric with(Context context, Kit... kits) {
		return with(new Fabric(kits));
	}

	public static Fabric with(Fabric fabric) {
		Log.d("Fabric", "stand-in: " + fabric.kits.length + " kit(s), nothing is reported");
		return fabric;
	}

	public static class Builder {
		private Kit[] kits = new Kit[0];

		public Builder(Context context) {
		}

		public Builder kits(Kit... kits) {
			this.kits = kits;
			return this;
		}

		public Builder debuggable(boolean debuggable) {
			return this;
		}

		public Fabric build() {
			return new Fabric(kits);
		}
	}
}
