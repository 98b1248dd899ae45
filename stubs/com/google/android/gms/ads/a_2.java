// Stand-in for the ad SDK's interstitial listener: no ad service is rebuilt here.
package com.google.android.gms.ads;

public interface a_2 {
    /** An ad has loaded. */
    void a();

    /** The ad was opened. */
    void b();

    /** The ad was closed. */
    void c();
}
