package kpn.soft.dev.kpntunnel.activities;

import android.os.Handler;
import android.os.Message;

/**
 * Switches the main controls between the connected and idle states on the UI thread.
 */
class MainActivityHandler extends Handler {

    final MainActivity mainActivity;

    MainActivityHandler(MainActivity mainActy) {
        mainActivity = mainActy;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // Message 0 means connected, so inputs are locked; 1 means idle and unlocks them; other
        // values are ignored.
        switch (msg.what) {
        case 0:
            mainActivity.serviceButton.setText("STOP");
            MainActivity.accessSetInputsEnabled(mainActivity, false);
            break;
        case 1:
            mainActivity.serviceButton.setText("CONNECT");
            MainActivity.accessSetInputsEnabled(mainActivity, true);
            break;
        }
    }

}
