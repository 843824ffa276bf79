/*
 * A TextView used as a LogSink. write appends text to a log string shared by all LogViews and
 * posts the same text for display. The shared log starts with a header built from KPNCore fields
 * and has its size capped. showLogIfEmpty can replay it into an empty view, and resetLog restarts
 * it.
 */
package kpn.soft.dev.kpntunnel.views;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import kpn.soft.dev.kpntunnel.natives.KPNCore;
import kpn.soft.dev.kpntunnel.util.ConfigKeys;
import kpn.soft.dev.kpntunnel.util.LogSink;

public class LogView extends TextView implements LogSink {

    /**
     * The field is static, so the log outlives each view and a newly created view can show it
     * again.
     */
    private static String logText;

    public LogView(Context context)
    {
        super(context);

        if (logText == null)
            logText = buildHeader();
    }

    /**
     * The context must be an Activity, or the cast throws ClassCastException. runOnUiThread lets
     * worker threads write safely.
     */
    private void postToUi(String text) {
        ((Activity) getContext()).runOnUiThread(new LogAppender(this, text));
    }

    private String buildHeader()
    {
        String headerText = "+ EXAMPLE TUNNEL +\r\n";
        headerText += "Version: " + KPNCore.parseValidate(ConfigKeys.stateRunning) + " (Build " + KPNCore.parseValidate(ConfigKeys.stateStopping) + ")\r\n";
        headerText += "EXAMPLE TUNNEL Developers\r\n\r\n";
        return headerText;
    }

    public void showLogIfEmpty()
    {
        if (getText().toString().equals("") && logText.length() > 0)
            postToUi(logText);
    }

    @Override
    public void write(String text)
    {
        String newLine = text + "\r\n\r\n";
        // Threads write at once, so the stored log is changed by one of them at a time.
        synchronized (LogView.class)
        {
            if (logText == null)
                logText = buildHeader();

            logText += newLine;

            // keep the stored log bounded by dropping its oldest part
            int length = logText.length();
            if (length >= 5000)
                logText = logText.substring(3500, length);
        }

        postToUi(newLine);
    }

    public void resetLog()
    {
        logText = buildHeader();
        postToUi(logText);
    }
}
