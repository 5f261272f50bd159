// Stand-in for the androidx.test monitor, an aar that no reachable registry serves; Robolectric calls it.
package androidx.test.internal.runner.lifecycle;

import android.app.Application;

import androidx.test.runner.lifecycle.ApplicationLifecycleMonitor;
import androidx.test.runner.lifecycle.ApplicationStage;

public final class ApplicationLifecycleMonitorImpl implements ApplicationLifecycleMonitor {

    public void signalLifecycleChange(Application application, ApplicationStage stage) {
    }
}
