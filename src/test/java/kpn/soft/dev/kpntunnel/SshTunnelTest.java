/*
 * Runs the SSH tunnel against a real sshd, started for each test on a free loopback port, and a
 * small CONNECT proxy on a ServerSocket. connect stores the SSH settings in prefs, presses CONNECT
 * to run SocketService, waits until a further service is queued, and runs it as SSHTunnelService.
 * SSH_FORWARDER picks the mode: "0" SOCKS5, "1" global proxy, "2" VPN. The tests poll the
 * service's foreground notification text, probe the SOCKS port, and read the su log or the routes
 * kept by the VpnService.Builder shadow. stopServers shuts the services down before the servers.
 */
package kpn.soft.dev.kpntunnel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.widget.EditText;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVpnService;

import kpn.soft.dev.kpntunnel.activities.MainActivity;
import kpn.soft.dev.kpntunnel.activities.MainSSHTunnel;
import kpn.soft.dev.kpntunnel.cores.SSHTunnelService;
import kpn.soft.dev.kpntunnel.cores.SocketService;
import kpn.soft.dev.kpntunnel.cores.Tun2SocksService;
import kpn.soft.dev.kpntunnel.util.Log;
import phiexpe.ivan.vpn.R;

/**
 * The SSH tunnel end to end: Debian's sshd on 127.0.0.1 (user tunneltest, made by .ci/run),
 * reached through the app's own proxy and a plain CONNECT proxy standing for the remote server.
 */
@RunWith(RobolectricTestRunner.class)
public class SshTunnelTest {

    private Process sshd;
    private ServerSocket remoteProxy;
    private int sshPort;
    private int socksPort;
    private ServiceController<SocketService> proxyService;
    private ServiceController<SSHTunnelService> sshService;
    /**
     * connect reads this field, so a test can change it beforehand, as the wrong-password test
     * does.
     */
    private String password = "tunneltest-pass";

    /** An ed25519 key pair under target/sshd, made once. */
    private static File key(String name) throws Exception {
        // Keys are kept under target/sshd and generated once with an empty passphrase, then reused
        // by later tests and runs.
        File key = new File("target/sshd", name);
        if (!key.exists()) {
            new ProcessBuilder("ssh-keygen", "-q", "-t", "ed25519", "-N", "", "-f", key.getPath()).inheritIO().start().waitFor();
        }
        return key;
    }

    @Before
    public void startServers() throws Exception {
        File dir = new File("target/sshd");
        dir.mkdirs();
        // sshd will not start without its privilege-separation directory /run/sshd.
        Files.createDirectories(Paths.get("/run/sshd"));
        File key = key("host_key");
        sshPort = TestSupport.freePort();
        File config = new File(dir, "sshd_config");
        // The config keeps sshd on loopback with the generated host key. It allows password login
        // without PAM, skips file-permission checks (StrictModes no), and allows TCP forwarding,
        // which the SOCKS and port-forward paths need.
        Files.write(config.toPath(), ("Port " + sshPort + "\nListenAddress 127.0.0.1\nHostKey " + key.getAbsolutePath()
                + "\nPidFile " + new File(dir, "pid").getAbsolutePath() + "\nUsePAM no\nPasswordAuthentication yes\n"
                + "KbdInteractiveAuthentication no\nStrictModes no\nAllowTcpForwarding yes\n").getBytes());
        // -D keeps sshd in the foreground so this Process can be destroyed, and -e sends its log
        // to stderr, which inheritIO shows in the test output.
        sshd = new ProcessBuilder("/usr/sbin/sshd", "-D", "-e", "-f", config.getAbsolutePath()).inheritIO().start();
        remoteProxy = new ServerSocket(0);
        // The proxy loop runs on its own thread because accept blocks. The loop ends when
        // stopServers closes the socket and accept throws.
        new Thread(this::serveConnectProxy).start();
        Log.setDebugSink(null);
        socksPort = TestSupport.freePort();
    }

    @After
    public void stopServers() throws Exception {
        // The services go first, then the proxy and sshd. waitFor makes sure sshd has exited and
        // freed its port before the next test.
        if (sshService != null) sshService.destroy();
        if (proxyService != null) proxyService.destroy();
        remoteProxy.close();
        sshd.destroy();
        sshd.waitFor();
    }

    /** The remote server: answers CONNECT with 200 and pipes both ways. */
    private void serveConnectProxy() {
        try {
            while (true) {
                Socket in = remoteProxy.accept();
                StringBuilder header = new StringBuilder();
                while (header.indexOf("\r\n\r\n") < 0) header.append((char) in.getInputStream().read());
                String target = header.toString().split(" ")[1];
                Socket out = new Socket(target.split(":")[0], Integer.parseInt(target.split(":")[1]));
                // The 200 is written only after the target socket opened. One thread per direction
                // then copies bytes until either side closes.
                in.getOutputStream().write("HTTP/1.1 200 OK\r\n\r\n".getBytes());
                pipe(in, out);
                pipe(out, in);
            }
        } catch (Exception closed) {
        }
    }

    private static void pipe(Socket from, Socket to) {
        new Thread(() -> {
            try {
                // transferTo copies until end of stream. Errors from a socket that has been closed
                // are dropped.
                from.getInputStream().transferTo(to.getOutputStream());
            } catch (Exception ignored) {
            }
        }).start();
    }

    private MainActivity connect(String forwarder) throws Exception {
        // The settings are written before launch, so they are in place when the tunnel starts.
        App.prefs.edit().putString("SSH_HOST", "127.0.0.1").putString("SSH_PORT", "" + sshPort)
                .putString("SSH_USERNAME", "tunneltest").putString("SSH_PASSWORD", password)
                .putString("SSH_SOCKS", "" + socksPort).putString("SSH_FORWARDER", forwarder).apply();
        MainActivity activity = TestSupport.launch();
        ((EditText) activity.findViewById(R.id.payload)).setText("CONNECT [host_port] [protocol][crlf*2]");
        ((EditText) activity.findViewById(R.id.remote_server)).setText("127.0.0.1:" + remoteProxy.getLocalPort());
        ((EditText) activity.findViewById(R.id.localport)).setText("" + TestSupport.freePort());
        activity.findViewById(R.id.service_button).performClick();
        proxyService = TestSupport.startNext(SocketService.class);
        // SocketService is run first. The test then waits until another started service is queued
        // before running it as SSHTunnelService.
        TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        sshService = TestSupport.startNext(SSHTunnelService.class);
        return activity;
    }

    private String notificationText() {
        // Returns an empty string until the service posts a foreground notification, so waits keep
        // polling.
        Notification notification = shadowOf(sshService.get()).getLastForegroundNotification();
        return notification == null ? "" : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** Reads the SSH banner through a SOCKS5 CONNECT to the SSH server itself. */
    private String bannerThroughSocks() throws Exception {
        try (Socket socks = new Socket("127.0.0.1", socksPort)) {
            OutputStream out = socks.getOutputStream();
            InputStream in = socks.getInputStream();
            // SOCKS5 greeting: version 5, one method, method 0 (no authentication). The two-byte
            // reply is read but not checked.
            out.write(new byte[] {5, 1, 0});
            in.readNBytes(2);
            out.write(new byte[] {5, 1, 0, 1, 127, 0, 0, 1, (byte) (sshPort >> 8), (byte) sshPort});
            // An IPv4 reply is 10 bytes long. After it the stream carries the sshd banner, whose
            // first seven bytes are "SSH-2.0".
            in.readNBytes(10);
            return new String(in.readNBytes(7));
        }
    }

    @Test
    public void tunnelConnectsThroughTheProxyAndOpensSocksAndForwards() throws Exception {
        int forwardPort = TestSupport.freePort();
        MainActivity main = TestSupport.launch();
        TestSupport.menu(main, R.id.menu_ssh_tunnel);
        ActivityController<MainSSHTunnel> screen = Robolectric.buildActivity(MainSSHTunnel.class, shadowOf(main).getNextStartedActivity()).setup();
        PreferenceFragment prefs = (PreferenceFragment) screen.get().getFragmentManager().findFragmentById(R.id.ssh_prefs);
        ((EditTextPreference) prefs.findPreference("SSH_PORT_FORWARD")).setText(forwardPort + ":127.0.0.1:" + sshPort);
        // The settings screen is closed before connecting, so the tunnel starts with the forward
        // setting in place.
        screen.pause().stop().destroy();
        connect("0");
        TestSupport.waitFor(() -> notificationText().equals("Connected (Socks5)"));
        assertEquals("SSH-2.0", bannerThroughSocks());
        try (Socket forward = new Socket("127.0.0.1", forwardPort)) {
            assertEquals("SSH-2.0", new String(forward.getInputStream().readNBytes(7)));
        }

        // The notification's Reconnect action drops the connection and connects again.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("RECONNECT_SSHTUNNEL"));
        // Idling delivers the broadcast. The wait then needs the notification back at Connected
        // and the SOCKS port working again.
        ShadowLooper.idleMainLooper();
        TestSupport.waitFor(() -> notificationText().equals("Connected (Socks5)"));
        assertEquals("SSH-2.0", bannerThroughSocks());
    }

    @Test
    public void wrongPasswordDropsTheConnection() throws Exception {
        password = "wrong";
        connect("0");
        TestSupport.waitFor(() -> notificationText().equals("Connection Lost"));
        // Uses a one-second connect timeout. A refusal shows that no SOCKS listener is open after
        // the failed login.
        try (Socket socks = new Socket()) {
            socks.connect(new java.net.InetSocketAddress("127.0.0.1", socksPort), 1000);
            throw new AssertionError("SOCKS port open without a login");
        } catch (java.net.ConnectException expected) {
        }
    }

    @Test
    public void aHostKeyOtherThanTheKeptOneIsRefused() throws Exception {
        String[] other = new String(Files.readAllBytes(Paths.get(key("other_key") + ".pub"))).split(" ");
        App.prefs.edit().putString("SSH_KNOWN_HOSTS", "127.0.0.1:" + sshPort + " " + other[0] + " " + other[1] + "\n").apply();
        MainActivity main = connect("0");
        // The refusal appears as text in the main window, found by collecting all texts under the
        // decor view.
        TestSupport.waitFor(() -> TestSupport.texts(main.getWindow().getDecorView()).contains("The server hostkey was not accepted"));
    }

    @Test
    public void globalProxyRunsItsRootCommands() throws Exception {
        File suLog = new File(System.getenv("STUB_SU_LOG"));
        suLog.delete();
        // Mode "1" must start redsocks on the SOCKS port and redirect outgoing TCP with iptables,
        // both through su.
        connect("1");
        TestSupport.waitFor(() -> notificationText().equals("Connected (Global Proxy)"));
        String commands = new String(Files.readAllBytes(suLog.toPath()));
        assertTrue(commands, commands.contains("redsocks.sh start " + socksPort));
        assertTrue(commands, commands.contains("iptables -t nat -A OUTPUT -p tcp -j REDIRECT --to-ports 8394"));
    }

    /** The device's VPN interface: the JVM can't build one, so the routes are kept and a file stands for the tun. */
    @Implements(VpnService.Builder.class)
    public static class ShadowVpnBuilder {
        /**
         * Static so the test can read the routes after the service has added them. Each addRoute
         * call appends "address/prefix".
         */
        static final List<String> routes = new ArrayList<>();
        @RealObject VpnService.Builder builder;

        @Implementation
        protected VpnService.Builder addAddress(String address, int prefixLength) {
            return builder;
        }

        @Implementation
        protected VpnService.Builder addRoute(String address, int prefixLength) {
            routes.add(address + "/" + prefixLength);
            return builder;
        }

        @Implementation
        protected ParcelFileDescriptor establish() throws Exception {
            // MODE_CREATE makes the file when it is missing, so establish always returns an open
            // descriptor.
            return ParcelFileDescriptor.open(new File("target/tun"), ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE);
        }
    }

    @Test
    @Config(shadows = ShadowVpnBuilder.class)
    public void vpnModeAsksPermissionAndRoutesAroundPrivateRanges() throws Exception {
        // A null prepare result means VPN permission counts as granted, so no consent screen is
        // needed.
        ShadowVpnService.setPrepareResult(null);
        connect("2");
        ServiceController<Tun2SocksService> vpn = null;
        try {
            // In mode "2" another service is queued after the tunnel connects. The test waits for
            // it and runs it as Tun2SocksService.
            TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
            vpn = TestSupport.startNext(Tun2SocksService.class);
            TestSupport.waitFor(() -> notificationText().equals("Connected (VPN Service)"));
            assertTrue(ShadowVpnBuilder.routes.toString(), ShadowVpnBuilder.routes.containsAll(
                    List.of("0.0.0.0/5", "8.0.0.0/7", "11.0.0.0/8", "128.0.0.0/3", "172.0.0.0/12", "172.32.0.0/11")));
            for (String route : ShadowVpnBuilder.routes) {
                assertTrue(route, !route.startsWith("10.") && !route.startsWith("192.168.") && !route.equals("127.0.0.1/32"));
            }
        } finally {
            // Sends STOP_VPN_SERVICE straight to the service so it is told to stop even when an
            // assertion failed.
            if (vpn != null) vpn.get().onStartCommand(new Intent("STOP_VPN_SERVICE"), 0, 2);
        }
    }
}
