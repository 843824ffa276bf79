package kpn.soft.dev.kpntunnel.fragments;

import android.support.v7.a.ad;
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
        // Opens a dialog offering Copy and Clear for the debug log view.
        ad dialog = new ad(fragment.g());
        dialog.a("Copy/Clear Log");
        dialog.a("Copy", new SimpleCopyClickListener(this, view));
        dialog.b("Clear", new SimpleClearClickListener(this));
        dialog.b().show();
    }
}
