// Stand-in for the androidx.test monitor, an aar that no reachable registry serves; Robolectric calls it.
package androidx.test.runner.intent;

public final class IntentMonitorRegistry {

    private static IntentMonitor monitor;

    public static void registerInstance(IntentMonitor instance) {
        monitor = instance;
    }
}
