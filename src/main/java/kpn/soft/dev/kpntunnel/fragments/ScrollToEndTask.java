/*
 * Scrolls the log fragment's scroll view, reached through the watcher, to its bottom.
 */
package kpn.soft.dev.kpntunnel.fragments;

import android.view.View;

class ScrollToEndTask implements Runnable
{
    final LogTextWatcher watcher;

    ScrollToEndTask(LogTextWatcher watcher)
    {
        this.watcher = watcher;
    }

    public void run()
    {
        watcher.fragment.scrollView.fullScroll(View.FOCUS_DOWN);
    }
}
