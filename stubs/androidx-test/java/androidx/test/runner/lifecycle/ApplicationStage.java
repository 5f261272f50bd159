// Stand-in for the androidx.test monitor, an aar that no reachable registry serves; Robolectric calls it.
package androidx.test.runner.lifecycle;

public enum ApplicationStage {
    PRE_ON_CREATE, CREATED
}
