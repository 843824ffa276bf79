/*
 * A tap on the log view opens a dialog. Its Copy and Clear buttons reach the fragment through this
 * object, and Copy also gets the tapped view for its message.
 */
package kpn.soft.dev.kpntunnel.fragments;

import android.support.v7.app.AlertDialog;
import android.view.View;

class LogMenuClickListener implements View.OnClickListener
{
    final LogFragment fragment;

    LogMenuClickListener(LogFragment fragment)
    {
        this.fragment = fragment;
    }

    public void onClick(View view)
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(fragment.getActivity());
        dialog.setTitle("Copy/Clear Log");
        dialog.setPositiveButton("Copy", new LogCopyClickListener(this, view));
        dialog.setNegativeButton("Clear", new LogClearClickListener(this));
        dialog.create().show();
    }
}
