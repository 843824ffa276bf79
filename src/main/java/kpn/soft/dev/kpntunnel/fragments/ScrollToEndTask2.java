package kpn.soft.dev.kpntunnel.fragments;

class ScrollToEndTask2 implements Runnable
{
    final SimpleLogTextWatcher owner;

    ScrollToEndTask2(SimpleLogTextWatcher watcher)
    {
        owner = watcher;
    }

    public void run()
    {
        // 130 is View.FOCUS_DOWN, which scrolls to the bottom of the log.
        owner.fragment.scrollView.fullScroll(130);
    }
}
