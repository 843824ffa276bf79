/*
 * Toggles the ip finder from the button: the input text is copied into target first, an empty
 * target only shows a message, and otherwise the running flag decides between starting and
 * stopping.
 */
package kpn.soft.dev.kpntunnel.activities;

import android.view.View;

import kpn.soft.dev.kpntunnel.App;

/**
 * Starts or stops the ip finder when the button is clicked.
 */
class IpFinderClickListener implements View.OnClickListener {

    final IpFinder ipFinder;

    IpFinderClickListener(IpFinder ipFind) {
        ipFinder = ipFind;
    }

    @Override
    public void onClick(View v) {
        ipFinder.target = ipFinder.inputField.getText().toString();
        if(!ipFinder.target.equals("")) {

            if(!ipFinder.running){
                ipFinder.setSearching(true);
            } else {
                ipFinder.setSearching(false);
            }
        } else {
            App.showMessage(v, "Please fill text column");
        }
    }
}
