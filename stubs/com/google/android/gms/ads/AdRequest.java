// Stand-in for the ad SDK's ad request, built by new AdRequest.Builder().build(): no ad service is
// rebuilt here.
package com.google.android.gms.ads;

public final class AdRequest {

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
