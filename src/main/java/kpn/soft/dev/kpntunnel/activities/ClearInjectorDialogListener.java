package kpn.soft.dev.kpntunnel.activities;

import android.content.DialogInterface;

import kpn.soft.dev.kpntunnel.App;

/**
 * The listener for 'Clear settings' button in main activity.
 */
class ClearInjectorDialogListener implements DialogInterface.OnClickListener {

    /** The activity. */
    final MainActivity mainActivity;

    /**
     * Construct the listener.
     *
     * @param mainActy the activity to use
     */
    ClearInjectorDialogListener(MainActivity mainActy) {
        mainActivity = mainActy;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Only injector preferences are cleared; the flags select injector and SSH in that order.
        App.clearPreferences(mainActivity, true, false);
        App.showMessage(null, "Injector preference cleared");
        dialog.dismiss();
    }

}
