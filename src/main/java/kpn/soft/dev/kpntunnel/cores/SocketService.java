/*
 * Foreground service that runs the local proxy thread and, when enabled, the route thread and a
 * partial wake lock. onCreate builds the proxy thread and starts the route thread and wake lock.
 * onStartCommand starts the proxy once and shows the foreground notification. onDestroy sends
 * message 0 to the handler, releases the wake lock and asks both threads to stop. A weak static
 * reference lets isRunning report whether an instance exists.
 */
package kpn.soft.dev.kpntunnel.cores;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import java.lang.ref.WeakReference;
import java.util.Locale;

import kpn.soft.dev.kpntunnel.App;
import kpn.soft.dev.kpntunnel.natives.KPNCore;
import kpn.soft.dev.kpntunnel.util.ConfigKeys;
import kpn.soft.dev.kpntunnel.util.Log;
import kpn.soft.dev.kpntunnel.util.NetUtils;

import phiexpe.ivan.vpn.R;

public class SocketService extends Service {
    /**
     * Weak so this static field does not keep a destroyed service alive; isRunning drops it once
     * collected.
     */
    private static WeakReference instance = null;
    private ProxyThread proxyThread;
    private RouteThread routeThread;
    private PowerManager.WakeLock wakeLock = null;
    @SuppressLint("HandlerLeak")
    Handler handler = new ProxyHandler(this);

    public static boolean isRunning() {
        boolean result = false;
        if (instance != null) {
            final SocketService service = (SocketService) instance.get();
            if (service != null) {
                result = true;
            } else {
                instance = null;
            }
        }
        return result;
    }

    private void setInstance() {
        instance = new WeakReference(this);
    }

    private void clearInstance() {
        instance = null;
    }

    private void showForegroundNotification() {
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this);
        notification.setSmallIcon(R.drawable.ic_launcher_notification);
        // The formatted text is not used.
        String.format("%s %s", KPNCore.parseValidate(ConfigKeys.encodedPrefix),
                KPNCore.parseValidate(ConfigKeys.encodedSuffix));
        notification.setContentTitle("SAMPLE TUNNEL");
        notification.setContentText("Running in Foreground");
        notification.setOngoing(true);
        notification.setAutoCancel(false);
        notification.setContentIntent(NetUtils.createLauncherIntent(this));
        startForeground(391995, notification.build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setInstance();
        Locale.setDefault(new Locale("en"));
        proxyThread = new ProxyThread(this);
        // The route thread starts at creation, before and apart from the proxy start in
        // onStartCommand.
        if (App.isRoute()) {
            routeThread = new RouteThread();
            routeThread.start();
        }
        if (App.isWakelock()) {
            // Created once per service and held until onDestroy releases it.
            if (wakeLock == null) {
                wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SAMPLE TUNNEL");
            }
            wakeLock.acquire();
            Log.logBlock("Wakelock", "Wakelock acquired");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Sends message 0 to the handler before the threads are asked to stop.
        handler.sendEmptyMessage(0);
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            Log.logBlock("Wakelock", "Wakelock released");
        }
        if (routeThread != null) {
            routeThread.requestStop();
        }
        if (proxyThread != null) {
            proxyThread.requestStop();
        }
        stopForeground(true);
        clearInstance();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // A further start command finds the proxy already started and leaves it running.
        if (proxyThread.getState() == Thread.State.NEW) {
            proxyThread.start();
        }
        showForegroundNotification();
        return START_STICKY;
    }
}
