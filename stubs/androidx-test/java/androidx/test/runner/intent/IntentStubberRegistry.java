// Stand-in for the androidx.test monitor, an aar that no reachable registry serves; Robolectric calls it: no intent is stubbed.
package androidx.test.runner.intent;

public final class IntentStubberRegistry {

    private static IntentStubber stubber;

    public static boolean isLoaded() {
        return stubber != null;
    }

    public static IntentStubber getInstance() {
        return stubber;
    }
}
