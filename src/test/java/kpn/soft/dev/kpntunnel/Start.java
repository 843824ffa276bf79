package kpn.soft.dev.kpntunnel;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import kpn.soft.dev.kpntunnel.activities.MainActivity;
import phiexpe.ivan.vpn.R;

/**
 * The README's start example: Robolectric creates App from the manifest, then MainActivity opens
 * and is driven as a user would, and its screen is printed. Robolectric needs its runner to host
 * the app, so main hands this class to JUnit.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
    }

    @org.junit.Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.payload)).setText("CONNECT [host_port] [protocol][crlf*2]");
        ((EditText) activity.findViewById(R.id.remote_server)).setText("127.0.0.1:8080");
        ShadowLooper.idleMainLooper();
        System.out.println("App: " + activity.getApplication().getClass().getName());
        System.out.println("Status: " + ((TextView) activity.findViewById(R.id.kpn_status)).getText());
        System.out.println("Button: " + ((Button) activity.findViewById(R.id.service_button)).getText());
        System.out.println("Saved payload: " + App.getPayload() + ", remote server: " + App.getServerSpec());
    }
}
