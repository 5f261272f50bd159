// Stand-in for the androidx.test monitor, an aar that no reachable registry serves; Robolectric calls it.
package androidx.test.runner.lifecycle;

public final class ApplicationLifecycleMonitorRegistry {

    private static ApplicationLifecycleMonitor monitor;

    public static void registerInstance(ApplicationLifecycleMonitor instance) {
        monitor = instance;
    }
}
