/*
 * On any message, builds a fresh banner AdView inside the main activity's ad layout, attaches a
 * listener that reloads on failure, and starts the first load; the message's contents are never
 * read.
 */
package kpn.soft.dev.kpntunnel.activities;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import kpn.soft.dev.kpntunnel.natives.KPNCore;
import kpn.soft.dev.kpntunnel.util.ConfigKeys;

/**
 * Creates the banner ad in the main activity and starts loading it.
 */
class AdHandler extends Handler {

    final MainActivity mainActivity;

    AdHandler(MainActivity mainActy) {
        mainActivity = mainActy;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        mainActivity.adView = new AdView(mainActivity);
        // Each message creates a new AdView, so clearing the layout first keeps only one banner in
        // it when the handler runs again.
        mainActivity.adsLayout.removeAllViews();
        mainActivity.adsLayout.setVisibility(View.VISIBLE);
        mainActivity.adsLayout.addView(mainActivity.adView);
        mainActivity.adView.setAdSize(AdSize.BANNER);
        KPNCore.parseValidate(ConfigKeys.stateError);
        mainActivity.adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mainActivity.adView.setAdListener(new AdLoadListener(this));
        AdRequest adRequest = new AdRequest.Builder().build();
        mainActivity.adView.loadAd(adRequest);
    }

}
