/*
 * The payload and remote checkboxes in ExportConfig are enabled only while this box is checked.
 * Unchecking it also clears both of them, so a disabled box never stays checked.
 */
package kpn.soft.dev.kpntunnel.activities;

import android.widget.CompoundButton;

class InjectCheckListener implements CompoundButton.OnCheckedChangeListener {

    final ExportConfig config;
    
    InjectCheckListener(ExportConfig config) {
        this.config = config;
    }
    
    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
        config.payloadCheck.setEnabled(isChecked);
        config.remoteCheck.setEnabled(isChecked);
        
        if (!isChecked) {
            config.payloadCheck.setChecked(false);
            config.remoteCheck.setChecked(false);
        }
    }
}
