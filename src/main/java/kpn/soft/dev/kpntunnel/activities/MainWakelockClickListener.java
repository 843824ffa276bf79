package kpn.soft.dev.kpntunnel.activities;

import android.view.View;

import kpn.soft.dev.kpntunnel.App;

/**
 * The listener for clicking the wakelock CheckBox in the main activity.
 */
class MainWakelockClickListener implements View.OnClickListener {

    /** The activity. */
    final MainActivity mainActivity;

    /**
     * Construct the listener.
     *
     * @param mainActy the activity to use
     */
    MainWakelockClickListener(MainActivity mainActy) {
        mainActivity = mainActy;
    }

    @Override
    public void onClick(View v) {
        // The warning is shown only when enabling, then the current box state is stored either
        // way.
        if (mainActivity.wakelockCheck.isChecked()) {
            App.showMessage(v, "Prevent CPU wakelock, disable it to save battery");
        }
        App.setWakelock(mainActivity.wakelockCheck.isChecked());
    }

}
