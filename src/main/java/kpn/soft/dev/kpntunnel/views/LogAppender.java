package kpn.soft.dev.kpntunnel.views;

/**
 * Holds a LogView and a piece of text so the append can be posted to the UI thread.
 */
class LogAppender implements Runnable {

    final LogView view;
    final String text;

    LogAppender(LogView view, String text) {
        this.view = view;
        this.text = text;
    }

    public void run() {
        view.append(text);
    }
}
