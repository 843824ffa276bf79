package kpn.soft.dev.kpntunnel.activities;

import android.content.DialogInterface;

/**
 * Notifies the main activity when its dialog is dismissed.
 */
class MainDismissListener implements DialogInterface.OnDismissListener {

    /** The activity. */
    final MainActivity mainActivity;

    /**
     * Construct the listener.
     *
     * @param mainActy the activity to use
     */
    MainDismissListener(MainActivity mainActy) {
        mainActivity = mainActy;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The activity gets the dismiss callback no matter which button or action closed the
        // dialog.
        mainActivity.updateUi();
    }

}
