package kpn.soft.dev.kpntunnel.activities;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;

/**
 * The listener for showing the buffer Dialog in the main activity.
 */
class DialogShowListener implements DialogInterface.OnShowListener {

    /** The activity. */
    final MainActivity mainActivity;

    /** The alertDialog. */
    final AlertDialog alertDialog;

    /** The request buffer input */
    final EditText requestInput;

    /** The receive buffer input */
    final EditText receiveInput;

    /**
     * Construct the listener.
     *
     * @param mainActy the activity to use
     */
    DialogShowListener(MainActivity mainActy, AlertDialog alertDialog, EditText requestInput, EditText receiveInput) {
        mainActivity = mainActy;
        this.alertDialog = alertDialog;
        this.requestInput = requestInput;
        this.receiveInput = receiveInput;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // The positive button only exists once the dialog is shown, so its listener is attached
        // here to replace the default handler that would always dismiss.
        Button b = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        b.setOnClickListener(new DialogSubmitListener(this));
    }

}
