// Stand-in for the ad SDK's ad request, built by new c_2.a().a(): no ad service is rebuilt here.
package com.google.android.gms.ads;

public class c_2 {

    public static class a {
        public c_2 a() {
            return new c_2();
        }
    }
}
