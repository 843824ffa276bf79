package kpn.soft.dev.kpntunnel.activities;

import android.view.View;

import kpn.soft.dev.kpntunnel.App;

/**
 * Validates the buffer inputs, saves the valid ones and closes the dialog
 * when both are valid.
 */
class DialogSubmitListener implements View.OnClickListener {

    /** The show listener holding the dialog and its inputs. */
    final DialogShowListener dialogShowListener;

    /**
     * Construct the listener.
     *
     * @param dialogShowListener the show listener holding the dialog and its inputs
     */
    DialogSubmitListener(DialogShowListener dialogShowListener) {
        this.dialogShowListener = dialogShowListener;
    }

    @Override
    public void onClick(View v) {
        // validateBufferSize returns null for an invalid entry; the third argument matches the
        // defaults set in MainBufferDialogListener.
        String request = dialogShowListener.mainActivity.validateBufferSize("Request", dialogShowListener.requestInput .getText().toString(), "1024");
        String receive = dialogShowListener.mainActivity.validateBufferSize("Receive", dialogShowListener.receiveInput.getText().toString(), "4092");
        // Each valid value is saved on its own, so one bad field does not discard the other.
        if(request != null){
            App.setRequestBufferSizeText(request);
        }
        if(receive != null){
            App.setReceiveBufferSizeText(receive);
        }
        // The dialog stays open until both values are valid.
        if (request != null && receive != null) {
            dialogShowListener.alertDialog.dismiss();
        }
    }

}
