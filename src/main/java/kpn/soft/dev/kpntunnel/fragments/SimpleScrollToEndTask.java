package kpn.soft.dev.kpntunnel.fragments;

import android.view.View;

class SimpleScrollToEndTask implements Runnable
{
    final SimpleLogTextWatcher owner;

    SimpleScrollToEndTask(SimpleLogTextWatcher watcher)
    {
        owner = watcher;
    }

    public void run()
    {
        owner.fragment.scrollView.fullScroll(View.FOCUS_DOWN);
    }
}
