package kpn.soft.dev.kpntunnel.fragments;

class ScrollToEndTask implements Runnable
{
    final LogTextWatcher watcher;

    ScrollToEndTask(LogTextWatcher watcher)
    {
        this.watcher = watcher;
    }

    public void run()
    {
        // 130 is View.FOCUS_DOWN, which scrolls to the bottom of the log.
        watcher.fragment.scrollView.fullScroll(130);
    }
}
