/*
 * The debug log dialog's Copy button: it places the whole text of the fragment's log view on the
 * clipboard as plain text, then shows a confirmation anchored to the tapped view.
 */
package kpn.soft.dev.kpntunnel.fragments;

import android.content.ClipData;
import android.content.DialogInterface;
import android.view.View;

import kpn.soft.dev.kpntunnel.App;

class SimpleCopyClickListener implements DialogInterface.OnClickListener
{
    final SimpleLogMenuClickListener parent;
    final View view;

    SimpleCopyClickListener(SimpleLogMenuClickListener parent, View view)
    {
        this.parent = parent;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        parent.fragment.clipboard.setPrimaryClip(
                ClipData.newPlainText("clipboard", parent.fragment.logView.getText().toString()));
        App.showMessage(view, "Log copied to clipboard");
    }
}
