package kpn.soft.dev.kpntunnel.activities;

import android.view.View;

/**
 * This is the OnClickListener for the Save button, which actually runs the save operation.
 */
class ExportClickListener implements View.OnClickListener {

    /** The configuration of this activity. */
    final ExportConfig exportConfig;

    /**
     * Create the listener.
     *
     * @param config the config view
     */
    ExportClickListener(ExportConfig config) {
        exportConfig = config;
    }

    @Override
    public void onClick(View v) {
        // The save runs on the UI thread because it reads the input widgets directly;
        // ExportSaveTask holds this listener to reach them.
        exportConfig.runOnUiThread(new ExportSaveTask(this));
    }

}
