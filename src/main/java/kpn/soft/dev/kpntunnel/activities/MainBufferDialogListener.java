package kpn.soft.dev.kpntunnel.activities;

import android.content.DialogInterface;

import kpn.soft.dev.kpntunnel.App;

/**
 * Resets the request and receive buffers to their default sizes.
 */
class MainBufferDialogListener implements DialogInterface.OnClickListener {

    /** The activity. */
    @SuppressWarnings("unused") final MainActivity mainActivity;

    /**
     * Construct the listener.
     *
     * @param mainActy the activity to use
     */
    MainBufferDialogListener(MainActivity mainActy) {
        mainActivity = mainActy;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // These defaults must match the fallback values passed to validateBufferSize in
        // DialogSubmitListener.
        App.setRequestBufferSizeText("1024");
        App.setReceiveBufferSizeText("4092");
    }

}
