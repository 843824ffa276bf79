/*
 * The debug log's Clear button: it empties the view, resets its log state, then writes a "Log
 * cleared" entry through Log.
 */
package kpn.soft.dev.kpntunnel.fragments;

import android.content.DialogInterface;

import kpn.soft.dev.kpntunnel.util.Log;

class SimpleClearClickListener implements DialogInterface.OnClickListener
{
    final SimpleLogMenuClickListener parent;

    SimpleClearClickListener(SimpleLogMenuClickListener parent)
    {
        this.parent = parent;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        parent.fragment.logView.setText("");
        parent.fragment.logView.resetLog();
        Log.logBlock("Clear Log", "Log cleared");
    }
}
