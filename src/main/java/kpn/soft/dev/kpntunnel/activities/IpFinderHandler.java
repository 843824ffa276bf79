package kpn.soft.dev.kpntunnel.activities;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

/**
 * Updates the start button and the input when the ip thread starts or stops.
 */
class IpFinderHandler extends Handler {

    final IpFinder ipFinder;

    IpFinderHandler(IpFinder ipF) {
       ipFinder = ipF;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void handleMessage(Message msg) {
       super.handleMessage(msg);
       // Message 1 means the finder thread stopped and 0 means it started; these must match the
       // values IpFinderThread sends.
       if(msg.what == 1){
          ipFinder.finderButton.setText("Start");
          ipFinder.inputField.setEnabled(true);
       } else {
          // The IP input is locked while running because the thread compares against the value
          // captured at start.
          ipFinder.finderButton.setText("Stop");
          ipFinder.inputField.setEnabled(false);
       }
    }

}
