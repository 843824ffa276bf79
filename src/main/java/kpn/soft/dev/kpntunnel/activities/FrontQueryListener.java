/*
 * Unticks back query whenever both boxes end up checked after this click, so buildPayload never
 * sees both.
 */
package kpn.soft.dev.kpntunnel.activities;

import android.view.View;

class FrontQueryListener implements View.OnClickListener {

    final PayloadGenerator generator;

    FrontQueryListener(PayloadGenerator generator) {
        this.generator = generator;
    }

    @Override
    public void onClick(View view) {
        if (generator.frontQueryCheck.isChecked() && generator.backQueryCheck.isChecked()) {
            generator.backQueryCheck.setChecked(false);
        }
    }
}
