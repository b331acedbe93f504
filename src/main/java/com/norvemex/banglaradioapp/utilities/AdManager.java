package com.norvemex.banglaradioapp.utilities;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdManager {

    private static InterstitialAd adView;

    public static InterstitialAd getAdView() {
        return adView;
    }

    /**
     * May be called repeatedly; only the first call's context and ad unit id build the view, later
     * calls just request a new ad.
     */
    public static void loadAd(Context context, String adUnitId) {

        if(adView == null){
            adView = new InterstitialAd(context);
            adView.setAdUnitId(adUnitId);
        }

        buildAdRequest();
    }

    private static void buildAdRequest(){
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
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
