/*
 * Copies the text of the chosen spinner entry into the generator's selectedMethod, which
 * buildPayload uses in place of METHOD. An empty selection keeps the previous value.
 */
package kpn.soft.dev.kpntunnel.activities;

import android.view.View;
import android.widget.AdapterView;

class MethodSelectListener implements AdapterView.OnItemSelectedListener {

    final PayloadGenerator generator;

    MethodSelectListener(PayloadGenerator generator) {
        this.generator = generator;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapter, View selectedView, int position, long selectedId) {
        generator.selectedMethod = adapter.getItemAtPosition(position).toString();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapter) {
    }
}
