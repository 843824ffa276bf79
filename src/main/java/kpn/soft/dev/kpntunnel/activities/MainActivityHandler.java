/*
 * Switches the main screen between connected and idle states from posted messages, changing the
 * service button label and locking or unlocking the activity's inputs through
 * MainActivity.accessSetInputsEnabled.
 */
package kpn.soft.dev.kpntunnel.activities;

import android.os.Handler;
import android.os.Message;

class MainActivityHandler extends Handler {

    final MainActivity mainActivity;

    MainActivityHandler(MainActivity mainActy) {
        mainActivity = mainActy;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // STOP_MESSAGE means connected, so inputs are locked; START_MESSAGE means idle and unlocks
        // them; other values are ignored.
        switch (msg.what) {
        case MainActivity.STOP_MESSAGE:
            mainActivity.serviceButton.setText(MainActivity.STOP_LABEL);
            MainActivity.accessSetInputsEnabled(mainActivity, false);
            break;
        case MainActivity.START_MESSAGE:
            mainActivity.serviceButton.setText(MainActivity.CONNECT_LABEL);
            MainActivity.accessSetInputsEnabled(mainActivity, true);
            break;
        }
    }

}
