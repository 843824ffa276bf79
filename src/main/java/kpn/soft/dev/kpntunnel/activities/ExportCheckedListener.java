package kpn.soft.dev.kpntunnel.activities;

import android.widget.CompoundButton;

/**
 * Enables the two dependent export options only while the checkbox is checked,
 * and clears them when it gets unchecked.
 */
class ExportCheckedListener implements CompoundButton.OnCheckedChangeListener {

    /** The configuration of this activity. */
    final ExportConfig exportConfig;

    /**
     * Create the listener.
     *
     * @param conf the config view
     */
    ExportCheckedListener(ExportConfig conf) {
        exportConfig = conf;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Both dependent boxes follow the master state, so they can only be changed while it is
        // checked.
        exportConfig.sshServerCheck.setEnabled(isChecked);
        exportConfig.sshAccountCheck.setEnabled(isChecked);
        // Clearing on uncheck keeps the dependent options from being saved as true while greyed
        // out.
        if (!isChecked) {
            exportConfig.sshServerCheck.setChecked(false);
            exportConfig.sshAccountCheck.setChecked(false);
        }
    }

}
