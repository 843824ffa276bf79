/*
 * End-to-end tests of the local proxy. connect fills the main screen, presses CONNECT and runs
 * SocketService through TestSupport.startNext, while a ServerSocket on a free port plays the
 * remote server. client then opens a plain socket to the chosen local port, retrying while the
 * service is still binding. The tests compare the bytes the remote server receives with the
 * payload after its placeholders are expanded. The three fields hold this state so that stop can
 * tear down whatever a test left running.
 */
package kpn.soft.dev.kpntunnel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import kpn.soft.dev.kpntunnel.activities.MainActivity;
import kpn.soft.dev.kpntunnel.cores.SocketService;
import phiexpe.ivan.vpn.R;

@RunWith(RobolectricTestRunner.class)
public class ProxyTest {

    private ServerSocket remote;
    private ServiceController<SocketService> service;
    private int localPort;

    /**
     * Runs after each test. Either field may be null when a test fails early or, like the first
     * test, has already destroyed the service itself.
     */
    @After
    public void stop() throws Exception {
        if (service != null) service.destroy();
        if (remote != null) remote.close();
    }

    /** Sets the main screen up with ssh off, then presses CONNECT and lets the system start the service. */
    private MainActivity connect(String payload, String serverSpec) throws Exception {
        // Port 0 lets the system pick a free port, which replaces the PORT text in the server
        // spec.
        remote = new ServerSocket(0);
        localPort = TestSupport.freePort();
        MainActivity activity = TestSupport.launch();
        activity.findViewById(R.id.ssh).performClick();
        ((EditText) activity.findViewById(R.id.payload)).setText(payload);
        ((EditText) activity.findViewById(R.id.remote_server)).setText(serverSpec.replace("PORT", "" + remote.getLocalPort()));
        ((EditText) activity.findViewById(R.id.localport)).setText("" + localPort);
        activity.findViewById(R.id.service_button).performClick();
        service = TestSupport.startNext(SocketService.class);
        return activity;
    }

    private Socket client() throws Exception {
        // Makes up to 101 attempts 50 ms apart, about five seconds, because the service binds its
        // listening socket asynchronously. The last refusal is rethrown.
        for (int i = 0; ; i++) {
            try {
                return new Socket("127.0.0.1", localPort);
            } catch (ConnectException e) {
                if (i == 100) throw e;
                Thread.sleep(50);
            }
        }
    }

    private static String read(InputStream in, int length) throws Exception {
        // readNBytes blocks until that many bytes arrive or the stream ends, so each length passed
        // here must not exceed what the peer sends.
        return new String(in.readNBytes(length));
    }

    @Test
    public void connectSendsPayloadRelaysAndStops() throws Exception {
        // [crlf] becomes "\r\n", [crlf*2] becomes two of them, [split] adds no bytes to the
        // stream, and [real_raw] is replaced by the client's own request, which gives the expected
        // string below.
        MainActivity activity = connect("GET http://bug.test/ HTTP/1.1[crlf]Host: bug.test[crlf*2][split][real_raw]", "127.0.0.1:PORT");
        Socket client = client();
        String request = "CONNECT target.test:443 HTTP/1.1\r\nHost: target.test\r\n\r\n";
        client.getOutputStream().write(request.getBytes());
        Socket server = remote.accept();
        String expected = "GET http://bug.test/ HTTP/1.1\r\nHost: bug.test\r\n\r\n" + request;
        assertEquals(expected, read(server.getInputStream(), expected.length()));

        // Establish is on by default: a refusal reaches the client as 200.
        server.getOutputStream().write("HTTP/1.1 403 Forbidden\r\n\r\n".getBytes());
        String established = "HTTP/1.1 200 Connection Established\r\n\r\n";
        assertEquals(established, read(client.getInputStream(), established.length()));
        // After the handshake the proxy relays raw bytes both ways, checked with one four-byte
        // message in each direction.
        client.getOutputStream().write("ping".getBytes());
        assertEquals("ping", read(server.getInputStream(), 4));
        server.getOutputStream().write("pong".getBytes());
        assertEquals("pong", read(client.getInputStream(), 4));

        // Idling lets the button label change to STOP before it is pressed.
        ShadowLooper.idleMainLooper();
        Button button = activity.findViewById(R.id.service_button);
        assertEquals("STOP", button.getText().toString());
        button.performClick();
        // The controller is destroyed by hand after the press and then cleared, so that stop does
        // not destroy it again.
        service.destroy();
        service = null;
        assertEquals("CONNECT", button.getText().toString());
        try {
            // A refused connection shows that the listening socket was closed; a successful one
            // fails the test.
            new Socket("127.0.0.1", localPort).close();
            throw new AssertionError("proxy still listening");
        } catch (ConnectException expectedRefusal) {
        }
    }

    @Test
    public void credentialsAfterAtAreSentAsProxyAuthorization() throws Exception {
        // Text after '@' in the server field is taken as credentials. It becomes a
        // Proxy-Authorization Basic header, placed right after the request line and before the
        // payload's User-Agent line.
        connect("[method] [host_port] [protocol][crlf]User-Agent: [ua][crlf*2]", "127.0.0.1:PORT@user:pass");
        Socket client = client();
        client.getOutputStream().write("CONNECT target.test:22 HTTP/1.0\r\n\r\n".getBytes());
        // 90 bytes covers the 86-character prefix asserted below (33 for the request line, 41 for
        // the auth header, 12 for "User-Agent: ") plus the start of the agent string.
        String received = read(remote.accept().getInputStream(), 90);
        assertTrue(received, received.startsWith("CONNECT target.test:22 HTTP/1.0\r\n"
                + "Proxy-Authorization: Basic dXNlcjpwYXNz\r\nUser-Agent: "));
    }

    @Test
    public void withoutServerThePayloadGoesToTheRequestedHost() throws Exception {
        // With an empty server field the proxy connects to the host and port named in the client's
        // CONNECT line, here the remote ServerSocket itself.
        connect("[method] [host_port] [protocol][crlf*2]", "");
        service.startCommand(0, 2); // a second start leaves the running proxy as it is
        Socket client = client();
        String request = "CONNECT 127.0.0.1:" + remote.getLocalPort() + " HTTP/1.1\r\n\r\n";
        client.getOutputStream().write(request.getBytes());
        // The payload rebuilds the request line followed by a blank line, so the bytes received
        // equal the client's request exactly.
        assertEquals(request, read(remote.accept().getInputStream(), request.length()));
    }
}
