/*
 * Ticking random unticks repeat, so only one joiner applies. setChecked does not fire
 * RepeatCheckListener's click handler. The hint switches to a ';'-separated example, or back to
 * defaultUrl when unticked.
 */
package kpn.soft.dev.kpntunnel.activities;

import android.view.View;

class RandomCheckListener implements View.OnClickListener {

    final PayloadGenerator generator;

    RandomCheckListener(PayloadGenerator generator) {
        this.generator = generator;
    }

    @Override
    public void onClick(View view) {
        if (generator.randomCheck.isChecked()) {
            generator.repeatCheck.setChecked(false);

            generator.urlInput.setHint("http://facebook.com/;https://facebook.com/;etc");
        } else {
            generator.urlInput.setHint(generator.defaultUrl);
        }
    }
}
