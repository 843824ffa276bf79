/*
 * Tests of the features that run root commands. Each su call is expected to append its commands to
 * the file named by STUB_SU_LOG, and the tests assert on that text through suCommands. The log is
 * deleted before each test, so only the current test's commands are seen. Some commands run on
 * other threads, so those tests poll with TestSupport.waitFor instead of reading the log at once.
 * A WifiManager shadow reports the hotspot as on for the tether test.
 */
package kpn.soft.dev.kpntunnel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;

import kpn.soft.dev.kpntunnel.activities.IpFinder;
import kpn.soft.dev.kpntunnel.activities.MainActivity;
import kpn.soft.dev.kpntunnel.cores.SocketService;
import kpn.soft.dev.kpntunnel.util.NetUtils;
import kpn.soft.dev.kpntunnel.util.RootShell;
import phiexpe.ivan.vpn.R;

/** The root paths, run through the stand-in su, which logs the commands to STUB_SU_LOG. */
@RunWith(RobolectricTestRunner.class)
public class RootPathsTest {

    /**
     * The path comes from the environment when each test instance is built, and new File throws at
     * once if the variable is unset.
     */
    private final File suLog = new File(System.getenv("STUB_SU_LOG"));

    @Before
    public void clearSuLog() {
        suLog.delete();
    }

    private String suCommands() throws Exception {
        // Returns an empty string when no su command has run yet, so contains checks fail instead
        // of throwing.
        return suLog.exists() ? new String(Files.readAllBytes(suLog.toPath())) : "";
    }

    @Test
    public void helperBinariesArePutInPlaceAtStart() {
        // This is the app's private files folder in this runtime. It is emptied first, so the four
        // binaries must be written by the launch itself.
        File files = new File("/data/data/phiexpe.ivan.vpn/files");
        new File("/data/data/phiexpe.ivan.vpn").mkdirs(); // the app's data folder on the device
        for (File old : files.exists() ? files.listFiles() : new File[0]) old.delete();
        TestSupport.launch();
        for (String name : new String[] {"redsocks", "pdnsd", "redsocks.sh", "pdnsd.sh"}) {
            assertTrue(name, new File(files, name).exists());
        }
        // The toast must also have been shown by the time launch returns.
        assertEquals("All binary prepared", ShadowToast.getTextOfLatestToast());
    }

    @Test(timeout = 30000)
    public void shellOutputLargerThanAPipeIsRead() {
        RootShell shell = new RootShell();
        shell.runAsShell("seq 1 30000");
        assertTrue(shell.isSuccess());
        // The expected tail has no newline after 30000, so seq's final newline is not part of
        // getStdout.
        assertTrue(shell.getStdout().endsWith("\n29999\n30000"));
    }

    @Test
    public void crashRecoveryFlushesTheNatRules() throws Exception {
        MainActivity activity = TestSupport.launch();
        TestSupport.menu(activity, R.id.menu_recovery);
        // The recovery menu item must flush the nat OUTPUT chain through su and confirm with a
        // toast.
        assertTrue(suCommands().contains("iptables -t nat -F OUTPUT"));
        assertEquals("Crash binary recovered", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void autoRouteReadsTheRoutesWhenTheServiceStarts() throws Exception {
        MainActivity activity = TestSupport.launch();
        // The ssh click selects the plain proxy and the route click turns automatic routing on. A
        // free local port avoids a clash with other tests.
        activity.findViewById(R.id.ssh).performClick();
        activity.findViewById(R.id.route).performClick();
        ((EditText) activity.findViewById(R.id.localport)).setText("" + TestSupport.freePort());
        activity.findViewById(R.id.service_button).performClick();
        ServiceController<SocketService> service = TestSupport.startNext(SocketService.class);
        try {
            // Routes are read on another thread after the service starts, so the log is polled.
            // The finally block destroys the service even if the wait fails.
            TestSupport.waitFor(() -> suCommands().contains("ip route"));
        } finally {
            service.destroy();
        }
    }

    /** The device's hotspot, switched on. */
    @Implements(WifiManager.class)
    public static class ShadowHotspotOn extends ShadowWifiManager {
        /**
         * Returning true makes the tether item see the hotspot as on.
         */
        @Implementation
        protected boolean isWifiApEnabled() {
            return true;
        }
    }

    @Test
    @Config(shadows = ShadowHotspotOn.class)
    public void vpnTetherNeedsTheServiceThenRoutesTheHotspot() throws Exception {
        MainActivity activity = TestSupport.launch();
        TestSupport.menu(activity, R.id.menu_vpn_tehter);
        // With no SocketService, the tether item reports that the service is not running.
        assertEquals("Service not Running", ShadowToast.getTextOfLatestToast());

        // Creating the service is enough for it to count as running. It is destroyed before the
        // log is read, so the su commands must have been written during the menu call.
        ServiceController<SocketService> service = Robolectric.buildService(SocketService.class).create();
        TestSupport.menu(activity, R.id.menu_vpn_tehter);
        service.destroy();
        assertTrue(suCommands().contains("iptables -t nat -A POSTROUTING -j MASQUERADE"));
        assertEquals("Vpn Wifi Tether Enabled, Reboot Device to Disabled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ipFinderCyclesMobileDataUntilTheIpMatches() throws Exception {
        MainActivity main = TestSupport.launch();
        TestSupport.menu(main, R.id.menu_ipfinder);
        // The IpFinder screen is built from the intent that the menu item started.
        IpFinder finder = Robolectric.buildActivity(IpFinder.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((CheckBox) finder.findViewById(R.id.finder_force_root)).setChecked(true);
        String ip = NetUtils.getLocalIpAddress();
        ((EditText) finder.findViewById(R.id.finder_input)).setText("0.0.0.;" + ip.substring(0, ip.lastIndexOf('.')));
        Button button = finder.findViewById(R.id.finder_button);
        button.performClick();

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The finder first disables mobile data and shows Stop while it searches.
        TestSupport.waitFor(() -> suCommands().contains("svc data disable"));
        assertEquals("Stop", button.getText().toString());
        // Clearing the active network makes data look down, and the finder then enables data
        // again. Restoring the original network brings back a matching address, so the button must
        // return to Start.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        TestSupport.waitFor(() -> suCommands().contains("svc data enable"));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        TestSupport.waitFor(() -> button.getText().toString().equals("Start"));
    }
}
