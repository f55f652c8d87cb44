/*
 * Manages one shared interstitial ad held in a static field. loadInterstitial creates and requests
 * that ad, and its listener requests a fresh one after a failed load or after the ad is closed, so
 * one is usually ready. showInterstitial shows the shared ad if it has loaded; otherwise it
 * requests a separate ad that shows itself as soon as it loads. Both paths need a Context whose
 * resources contain R.string.inter_ad.
 */
package com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.activities;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.smartmanagerforandroid.notroot.required.R;

final class AdHelper {

    public static   InterstitialAd interstitialAd;

    public static void loadInterstitial(final String adUnitId, final Context context){
        interstitialAd=new InterstitialAd(context);
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // Reloads always use the R.string.inter_ad unit, not the adUnitId given to the
                // first call.
                loadInterstitial(context.getResources().getString(R.string.inter_ad),context);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                loadInterstitial(context.getResources().getString(R.string.inter_ad),context);
            }
        });
    }

    public static void showInterstitial(final Context context){
        if(interstitialAd!=null){
            if(interstitialAd.isLoaded()){
                interstitialAd.show();
            }
            else{
                // This one-off ad is never stored in interstitialAd, so it cannot be reused; it is
                // shown from onAdLoaded as soon as loading completes.
                final InterstitialAd ad=new InterstitialAd(context);

                ad.setAdUnitId(context.getResources().getString(R.string.inter_ad));
                ad.loadAd(new AdRequest.Builder().build());
                ad.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        ad.show();
                    }
                });
            }
        }
        else{
            final InterstitialAd ad=new InterstitialAd(context);

            ad.setAdUnitId(context.getResources().getString(R.string.inter_ad));
            ad.loadAd(new AdRequest.Builder().build());
            ad.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    ad.show();
                }
            });
        }
    }
}
