/*
 * Application subclass that opens two preference stores in onCreate and gives the rest of the app
 * static typed getters and setters over them. prefs is a PreferenceStore under a fixed name that
 * holds the SSH_ keys and the ConfigKeys settings; defaultPrefs holds the IP-finder entries.
 * Numeric settings are stored as strings and parsed on read, with an empty string replaced by a
 * fallback. Every accessor reads static fields that are set only in onCreate, so calls made before
 * the Application is created find them null.
 */
package kpn.soft.dev.kpntunnel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.Toast;

import kpn.soft.dev.kpntunnel.config.PreferenceStore;
import kpn.soft.dev.kpntunnel.util.ConfigKeys;
import kpn.soft.dev.kpntunnel.util.NetUtils;

public class App extends Application {

    private static Context appContext;
    /**
     * Package-private so PreferencesCleaner can edit it directly.
     */
    static SharedPreferences prefs;
    private static SharedPreferences defaultPrefs;

    public static String getSshPassword() {
        // SSH_ keys are literal strings here, and PreferencesCleaner uses the same prefix to tell
        // SSH settings apart from the rest.
        return prefs.getString("SSH_PASSWORD", "");
    }

    public static boolean isSshReconnect() {
        return prefs.getBoolean("SSH_RECONNECT", true);
    }

    public static boolean isSshCompression() {
        return prefs.getBoolean("SSH_COMPRESSION", true);
    }

    public static String getSshPinger() {
        return prefs.getString("SSH_PINGER", "www.youtube.com");
    }

    /**
     * An empty stored value falls back to 1080, the same as the missing-key default; any other
     * non-numeric text makes parseInt throw NumberFormatException.
     */
    public static int getSshSocksPort() {
        String port = prefs.getString("SSH_SOCKS", "1080");
        if (port.equals("")) port = "1080";
        return Integer.parseInt(port);
    }

    public static int getSshTimeout() {
        String timeout = prefs.getString("SSH_TIMEOUT", "10");
        // Here an empty value becomes 0, not the missing-key default of 10.
        if (timeout.equals("")) timeout = "0";
        return Integer.parseInt(timeout);
    }

    public static boolean isSshSound() {
        return prefs.getBoolean("SSH_SOUND", true);
    }

    public static String getSshForwarder() {
        return prefs.getString("SSH_FORWARDER", "2");
    }

    public static String getSshUdpgw() {
        return prefs.getString("SSH_UDPGW", "7300");
    }

    public static String getPortForwardConfig() {
        return prefs.getString("SSH_PORT_FORWARD", "");
    }

    public static boolean isSshDns() {
        return prefs.getBoolean("SSH_DNS", false);
    }

    public static boolean isSshEnableDns() {
        return prefs.getBoolean("SSH_ENABLE_DNS", false);
    }

    public static String getSshPrimaryDns() {
        return prefs.getString("SSH_PRIMARY_DNS", "1.1.1.1");
    }

    public static String getSshSecondaryDns() {
        return prefs.getString("SSH_SECONDARY_DNS", "1.0.0.1");
    }

    /**
     * Returns unrounded pixels; for example, 8 dp at density 1.5 gives 12.0.
     */
    public static float dpToPixels(float dpValue) {
        float d = App.getAppContext().getResources().getDisplayMetrics().density;
        return dpValue * d;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void clearPreferences(final Activity activity, boolean clearNonSsh, boolean clearSsh) {
        // The cleaner runs on the activity's UI thread, either immediately or posted, depending on
        // the calling thread.
        activity.runOnUiThread(new PreferencesCleaner(clearNonSsh, clearSsh));
    }

    public static void showMessage(View anchor, String message) {
        // Without an anchor view, a Toast on the application context is used; otherwise a Snackbar
        // attaches to the anchor's view hierarchy.
        if (anchor == null) {
            Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
        } else {
            Snackbar.make(anchor, message, Snackbar.LENGTH_SHORT).show();
        }
    }

    public static String getPayload() {
        return App.prefs.getString(ConfigKeys.payloadKey, "");
    }

    public static void setPayload(String payload) {
        App.prefs.edit().putString(ConfigKeys.payloadKey, payload).apply();
    }

    public static String getServerSpec() {
        return App.prefs.getString(ConfigKeys.remoteServerKey, "");
    }

    public static void setServerSpec(String serverSpec) {
        App.prefs.edit().putString(ConfigKeys.remoteServerKey, serverSpec).apply();
    }

    public static String getServerHost() {
        return getServerSpec().split(":")[0];
    }

    /**
     * With "@" present, the port is read from the part before it, so "h:80@r:8080" gives 80; a
     * spec without a colon throws ArrayIndexOutOfBoundsException.
     */
    public static int getServerPort() {
        return getServerSpec().contains("@")
                ? Integer.valueOf(getServerSpec().split("@")[0].split(":")[1])
                : Integer.valueOf(getServerSpec().split(":")[1]);
    }

    public static String getServerRelay() {
        // Returns the text between the first @ and any next @, e.g. "r:8080"; a spec without @
        // throws.
        return getServerSpec().split("@")[1];
    }

    public static int getLocalPort() {
        String localPort = App.prefs.getString(ConfigKeys.localPortKey, "8989");
        // Empty text maps to 8989 before parsing, so a cleared field still yields a port.
        return Integer.valueOf(localPort.equals("") ? "8989" : localPort);
    }

    public static void setLocalPortText(String localPort) {
        App.prefs.edit().putString(ConfigKeys.localPortKey, localPort).apply();
    }

    public static int getRequestBufferSize() {
        String bufferSize = App.prefs.getString(ConfigKeys.requestBufferKey, "1024");
        // Uses the same empty-to-default rule as getLocalPort, with 1024.
        return Integer.valueOf(bufferSize.equals("") ? "1024" : bufferSize);
    }

    public static void setRequestBufferSizeText(String bufferSize) {
        App.prefs.edit().putString(ConfigKeys.requestBufferKey, bufferSize).apply();
    }

    public static int getReceiveBufferSize() {
        String bufferSize = App.prefs.getString(ConfigKeys.receiveBufferKey, "4092");
        // Empty falls back to 4092, matching the missing-key default.
        return Integer.valueOf(bufferSize.equals("") ? "4092" : bufferSize);
    }

    public static void setReceiveBufferSizeText(String bufferSize) {
        App.prefs.edit().putString(ConfigKeys.receiveBufferKey, bufferSize).apply();
    }

    public static void setIpFinderTarget(String target) {
        // Stored in defaultPrefs under the IP-finder history key, unlike the profile fields, which
        // live in prefs.
        App.defaultPrefs.edit().putString(ConfigKeys.ipFinderHistoryKey, target).apply();
    }

    public static String getIpFinderTarget() {
        return App.defaultPrefs.getString(ConfigKeys.ipFinderHistoryKey, "");
    }

    public static boolean isDebug() {
        return App.prefs.getBoolean(ConfigKeys.debugKey, false);
    }

    public static void setDebug(boolean isCheck) {
        App.prefs.edit().putBoolean(ConfigKeys.debugKey, isCheck).apply();
    }

    public static boolean isRoute() {
        return App.prefs.getBoolean(ConfigKeys.routeKey, false);
    }

    public static void setRoute(boolean isCheck) {
        App.prefs.edit().putBoolean(ConfigKeys.routeKey, isCheck).apply();
    }

    public static boolean isEstablish() {
        return App.prefs.getBoolean(ConfigKeys.establishKey, true);
    }

    public static void setEstablish(boolean isCheck) {
        App.prefs.edit().putBoolean(ConfigKeys.establishKey, isCheck).apply();
    }

    public static boolean isWakelock() {
        return App.prefs.getBoolean(ConfigKeys.wakelockKey, true);
    }

    public static void setWakelock(boolean isCheck) {
        App.prefs.edit().putBoolean(ConfigKeys.wakelockKey, isCheck).apply();
    }

    public static boolean isSshEnabled() {
        return App.prefs.getBoolean(ConfigKeys.sshKey, true);
    }

    public static void setSshEnabled(boolean isCheck) {
        App.prefs.edit().putBoolean(ConfigKeys.sshKey, isCheck).apply();
    }

    public static boolean isIpFinderForceRoot() {
        // When never set, the default follows NetUtils.isLollipopOrLater.
        return App.defaultPrefs.getBoolean(ConfigKeys.ipFinderForceRootKey, NetUtils.isLollipopOrLater);
    }

    public static void setIpFinderForceRoot(boolean isCheck) {
        App.defaultPrefs.edit().putBoolean(ConfigKeys.ipFinderForceRootKey, isCheck).apply();
    }

    public static boolean isLockPayload() {
        return App.prefs.getBoolean(ConfigKeys.lockPayloadKey, false);
    }

    public static boolean isLockRemote() {
        return App.prefs.getBoolean(ConfigKeys.lockRemoteKey, false);
    }

    public static boolean isLockSshServer() {
        return App.prefs.getBoolean(ConfigKeys.lockSshServerKey, false);
    }

    public static boolean isLockSshAccount() {
        return App.prefs.getBoolean(ConfigKeys.lockSshAccountKey, false);
    }

    public static String getExportMsg() {
        return prefs.getString(ConfigKeys.exportMsgKey, "");
    }

    public static String getSshHost() {
        return prefs.getString("SSH_HOST", "");
    }

    public static int getSshPort() {
        String port = prefs.getString("SSH_PORT", "22");
        // An empty value becomes 443, while a missing key defaults to 22.
        if (port.equals("")) port = "443";
        return Integer.parseInt(port);
    }

    public static String getSshUsername() {
        return prefs.getString("SSH_USERNAME", "");
    }

    public static SharedPreferences getPreferences() {
        return prefs;
    }

    public static SharedPreferences getDefaultPreferences() {
        return defaultPrefs;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // prefs must be assigned before any static getter runs, because each getter dereferences
        // it without a null check.
        prefs = new PreferenceStore(this, "kpn.soft.dev.kpntunnel_main_preferences");
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(appContext);
    }
}
