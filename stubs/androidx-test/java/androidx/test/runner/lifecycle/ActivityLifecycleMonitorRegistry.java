// Stand-in for the androidx.test monitor, an aar that no reachable registry serves; Robolectric calls it.
package androidx.test.runner.lifecycle;

public final class ActivityLifecycleMonitorRegistry {

    private static ActivityLifecycleMonitor monitor;

    public static ActivityLifecycleMonitor getInstance() {
        return monitor;
    }

    public static void registerInstance(ActivityLifecycleMonitor instance) {
        monitor = instance;
    }
}
