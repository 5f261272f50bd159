// Stand-in for the Play Services ads library, which cannot be had here: an ad request that is never sent.
package com.google.android.gms.ads;

public class AdRequest {

    public static final class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
