/*
 * Retries a failed banner load by sending a new request to the AdView the main activity holds at
 * failure time, reached through the handler.
 */
package kpn.soft.dev.kpntunnel.activities;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

/**
 * Reloads the ad whenever loading it fails.
 */
class AdLoadListener extends AdListener {

    final AdHandler adHandler;

    AdLoadListener(AdHandler adHand) {
        adHandler = adHand;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        AdRequest adRequest = new AdRequest.Builder().build();
        adHandler.mainActivity.adView.loadAd(adRequest);
    }

}
