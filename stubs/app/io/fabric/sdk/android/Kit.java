// Stand-in for the crash-reporting SDK's Kit type (the SDK is not served by any registry here).
// Only the type that Fabric.with and Fabric.Builder.kits take; it does nothing.
package io.fabric.sdk.android;

public abstract class Kit {
}
