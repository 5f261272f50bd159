// Stand-in for the androidx.test monitor, an aar that no reachable registry serves; Robolectric calls it: intents are signalled to no one.
package androidx.test.internal.runner.intent;

import android.content.Intent;

import androidx.test.runner.intent.IntentMonitor;

public final class IntentMonitorImpl implements IntentMonitor {

    public void signalIntent(Intent intent) {
    }
}
