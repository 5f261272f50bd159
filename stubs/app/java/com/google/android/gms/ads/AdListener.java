// Stand-in for the Play Services ads library, which cannot be had here: no ad ever loads.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
