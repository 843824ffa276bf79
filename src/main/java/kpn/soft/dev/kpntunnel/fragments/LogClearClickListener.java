/*
 * The log dialog's Clear button: it empties the text of the fragment's log view, then resets the
 * view's log state.
 */
package kpn.soft.dev.kpntunnel.fragments;

import android.content.DialogInterface;

class LogClearClickListener implements DialogInterface.OnClickListener
{
    final LogMenuClickListener parent;

    LogClearClickListener(LogMenuClickListener parent)
    {
        this.parent = parent;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        parent.fragment.logView.setText("");
        parent.fragment.logView.resetLog();
    }
}
