/*
 * Unticks front query whenever both boxes end up checked after this click, keeping the two query
 * modes exclusive.
 */
package kpn.soft.dev.kpntunnel.activities;

import android.view.View;

class BackQueryListener implements View.OnClickListener {

    final PayloadGenerator generator;

    BackQueryListener(PayloadGenerator generator) {
        this.generator = generator;
    }

    @Override
    public void onClick(View view) {
        if (generator.backQueryCheck.isChecked() && generator.frontQueryCheck.isChecked()) {
            generator.frontQueryCheck.setChecked(false);
        }
    }
}
