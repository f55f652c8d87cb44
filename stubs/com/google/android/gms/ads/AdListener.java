// Stand-in for the ad SDK's listener (stubs/, see README): the ad stand-in never calls it back.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
