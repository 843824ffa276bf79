package kpn.soft.dev.kpntunnel.fragments;

import android.support.v7.a.ad;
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
        // Opens a dialog offering Copy and Clear for the log view.
        ad dialog = new ad(fragment.g());
        dialog.a("Copy/Clear Log");
        dialog.a("Copy", new LogCopyClickListener(this, view));
        dialog.b("Clear", new LogClearClickListener(this));
        dialog.b().show();
    }
}
