package kpn.soft.dev.kpntunnel.activities;

import android.content.DialogInterface;

import kpn.soft.dev.kpntunnel.App;

/**
 * The listener for 'Clear settings' button in main activity.
 */
class ClearAllDialogListener implements DialogInterface.OnClickListener {

    /** The activity. */
    final MainActivity mainActivity;

    /**
     * Construct the listener.
     *
     * @param mainActy the activity to use
     */
    ClearAllDialogListener(MainActivity mainActy) {
        mainActivity = mainActy;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Both flags are true, so injector and SSH preferences are cleared together.
        App.clearPreferences(mainActivity, true, true);
        App.showMessage(null, "All preference cleared");
        dialog.dismiss();
    }

}
