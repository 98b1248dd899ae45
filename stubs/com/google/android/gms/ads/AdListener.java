// Stand-in for the ad SDK's interstitial listener: no ad service is rebuilt here.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
