/*
 * Mirror of the random listener: ticking repeat unticks random, without firing its click handler,
 * and the hint switches between the ';' example and defaultUrl.
 */
package kpn.soft.dev.kpntunnel.activities;

import android.view.View;

class RepeatCheckListener implements View.OnClickListener {

    final PayloadGenerator generator;

    RepeatCheckListener(PayloadGenerator generator) {
        this.generator = generator;
    }

    @Override
    public void onClick(View view) {
        if (generator.repeatCheck.isChecked()) {
            generator.randomCheck.setChecked(false);

            generator.urlInput.setHint("http://facebook.com/;https://facebook.com/;etc");
        } else {
            generator.urlInput.setHint(generator.defaultUrl);
        }
    }
}
