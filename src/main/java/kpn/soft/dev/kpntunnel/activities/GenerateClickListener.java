package kpn.soft.dev.kpntunnel.activities;

import android.view.View;

import kpn.soft.dev.kpntunnel.App;

/**
 * Runs generatePayload and turns any exception into a message. On failure the screen stays open,
 * because finish is only reached on success.
 */
class GenerateClickListener implements View.OnClickListener {

    final PayloadGenerator generator;

    GenerateClickListener(PayloadGenerator generator) {
        this.generator = generator;
    }

    @Override
    public void onClick(View view) {
        try {
            generator.generatePayload();
        } catch (Exception error) {
            App.showMessage(view, "Generate failed, " + error);
        }
    }
}
