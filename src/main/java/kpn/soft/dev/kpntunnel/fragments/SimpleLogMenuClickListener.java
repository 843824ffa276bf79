/*
 * A tap on the debug log view opens a dialog. Its Copy and Clear buttons reach the fragment
 * through this object, and Copy also gets the tapped view.
 */
package kpn.soft.dev.kpntunnel.fragments;

import android.support.v7.app.AlertDialog;
import android.view.View;

class SimpleLogMenuClickListener implements View.OnClickListener
{
    final SimpleLogFragment fragment;

    SimpleLogMenuClickListener(SimpleLogFragment fragment)
    {
        this.fragment = fragment;
    }

    public void onClick(View view)
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(fragment.getActivity());
        dialog.setTitle("Copy/Clear Log");
        dialog.setPositiveButton("Copy", new SimpleCopyClickListener(this, view));
        dialog.setNegativeButton("Clear", new SimpleClearClickListener(this));
        dialog.create().show();
    }
}
