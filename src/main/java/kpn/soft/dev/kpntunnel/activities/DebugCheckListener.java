/*
 * Saves the debug checkbox state to App each time it is clicked, and shows a
 * performance warning only when it is turned on.
 */
package kpn.soft.dev.kpntunnel.activities;

import android.view.View;

import kpn.soft.dev.kpntunnel.App;

class DebugCheckListener implements View.OnClickListener {
    
    final MainActivity activity;
    
    DebugCheckListener(MainActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View view) {
        boolean checked = activity.debugCheck.isChecked();
        
        if (checked) {
            App.showMessage(view, "Turn off it to avoid performance degradation");
        }
        
        App.setDebug(checked);
    }
}
