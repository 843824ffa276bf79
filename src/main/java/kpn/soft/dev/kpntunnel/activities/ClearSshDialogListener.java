package kpn.soft.dev.kpntunnel.activities;

import android.content.DialogInterface;

import kpn.soft.dev.kpntunnel.App;

/**
 * The listener for 'Clear settings' button in main activity.
 */
class ClearSshDialogListener implements DialogInterface.OnClickListener {

    /** The activity. */
    final MainActivity mainActivity;

    /**
     * Construct the listener.
     *
     * @param mainActy the activity to use
     */
    ClearSshDialogListener(MainActivity mainActy) {
        mainActivity = mainActy;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Only SSH preferences are cleared; the flags select injector and SSH in that order.
        App.clearPreferences(mainActivity, false, true);
        App.showMessage(null, "SSH preference cleared");
        dialog.dismiss();
    }

}
