package com.norvemex.banglaradioapp.utilities;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdManager {

    private static InterstitialAd interstitialAd;

    public static InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    /**
     * May be called repeatedly; only the first call's context and ad unit id build the ad, later
     * calls just request a new ad.
     */
    public static void loadAd(Context context, String adUnitId) {

        if(interstitialAd == null){
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(adUnitId);
        }

        buildAdRequest();
    }

    private static void buildAdRequest(){
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }
}
