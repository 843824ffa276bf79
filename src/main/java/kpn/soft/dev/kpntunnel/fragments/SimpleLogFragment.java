/*
 * Shows the debug log in a monospace text view inside a scroll view inside a card, all built in
 * code. onCreateView attaches a text watcher and a tap listener that opens the copy/clear dialog,
 * then makes the view Log's debug sink. Unlike the info log screen, it does not call
 * showLogIfEmpty.
 */
package kpn.soft.dev.kpntunnel.fragments;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import kpn.soft.dev.kpntunnel.App;
import kpn.soft.dev.kpntunnel.util.Log;
import kpn.soft.dev.kpntunnel.views.CustomCardView;
import kpn.soft.dev.kpntunnel.views.LogView;

public class SimpleLogFragment extends Fragment
{
    ScrollView scrollView;
    LogView logView;
    /**
     * Fetched from the application context when the fragment is constructed, before any view
     * exists.
     */
    ClipboardManager clipboard = (ClipboardManager) (App.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE));

    /**
     * Needs logView, so it only works after onCreateView has run.
     */
    public void clearLog()
    {
        logView.setText("");
        logView.resetLog();
    }

    public View createLayout()
    {
        CustomCardView mainLayout = new CustomCardView(getActivity());
        ViewGroup.LayoutParams mainParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        mainLayout.setLayoutParams(mainParams);

        // scroll view

        scrollView = new ScrollView(getActivity());

        ViewGroup.LayoutParams scrollParams = new ViewGroup.LayoutParams(mainParams);
        scrollView.setLayoutParams(scrollParams);

        // log view

        logView = new LogView(getActivity());
        ViewGroup.LayoutParams logParams = new ViewGroup.LayoutParams(scrollParams);
        // Copied from the scroll view's params, then forced to match the parent's height.
        logParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

        logView.setLayoutParams(logParams);
        logView.setClickable(true);
        logView.setTypeface(Typeface.MONOSPACE);

        mainLayout.addView(scrollView);
        scrollView.addView(logView);

        return mainLayout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = createLayout();

        logView.addTextChangedListener(new SimpleLogTextWatcher(this));
        logView.setOnClickListener(new SimpleLogMenuClickListener(this));

        // Set last, after the listeners are attached, so debug output reaching the view passes
        // through the watcher.
        Log.setDebugSink(logView);

        return view;
    }
}
