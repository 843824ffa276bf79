/*
 * Saves the establish checkbox state to App on every click, and shows an
 * explanation about non-200 responses only when it is turned on.
 */
package kpn.soft.dev.kpntunnel.activities;

import android.view.View;

import kpn.soft.dev.kpntunnel.App;

class EstablishCheckListener    implements View.OnClickListener {

    final MainActivity activity;
    
    EstablishCheckListener(MainActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View view) {
        boolean checked = activity.establishCheck.isChecked();
            
        if (checked) {
            App.showMessage(view, "Established response if response code is not \"200\"");
        }

        App.setEstablish(checked);
    }
}
