/*
 * A ViewFlipper that registers three broadcast receivers with the given context, mapping the
 * actions sent by the Button tabs to displayed child indexes 0, 1 and 2. They are unregistered
 * when the view leaves its window.
 */
package com.view.flipper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

import phiexpe.ivan.vpn.R;

public class Content extends ViewFlipper {

    ViewFlipper VF = findViewById(R.id.button);
    BroadcastReceiver br_1, br_2, br_3;

    public Content(final Context context, AttributeSet attrs) {
        super(context, attrs);

        // Each receiver ignores the intent's contents and only switches VF to a fixed child.
        br_1 = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                VF.setDisplayedChild(0);
            }
        };

        br_2 = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                VF.setDisplayedChild(1);
            }
        };

        br_3 = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                VF.setDisplayedChild(2);
            }
        };

        // Action strings must match the ones Button sends exactly; "flipper" without a suffix
        // selects the third page.
        IntentFilter iF_1 = new IntentFilter("flipper_1");
        context.registerReceiver(br_1, iF_1);

        IntentFilter iF_2 = new IntentFilter("flipper_2");
        context.registerReceiver(br_2, iF_2);

        IntentFilter iF_3 = new IntentFilter("flipper");
        context.registerReceiver(br_3, iF_3);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getContext().unregisterReceiver(br_1);
        getContext().unregisterReceiver(br_2);
        getContext().unregisterReceiver(br_3);
    }

}
