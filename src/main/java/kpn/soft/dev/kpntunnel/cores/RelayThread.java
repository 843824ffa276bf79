/*
 * Copies bytes between two connected sockets in both directions, using one thread per direction.
 * relay starts a request thread that copies in to out and a response thread that copies out back
 * to in. Both threads share the same two sockets, so when one direction ends and closes them, the
 * other thread's blocked read fails and that thread stops too. A response chunk that opens with an
 * HTTP status line may be replaced by a success reply.
 */
package kpn.soft.dev.kpntunnel.cores;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import kpn.soft.dev.kpntunnel.App;
import kpn.soft.dev.kpntunnel.util.Log;

public class RelayThread extends Thread
{
    private final Socket inSocket;
    private final Socket outSocket;
    /**
     * True for the in-to-out copy, which uses the request buffer size and plain forwarding; false
     * for the response side, which uses the receive buffer size and the status-line check.
     */
    private final boolean isRequest;

    public RelayThread(Socket inSocket, Socket outSocket, boolean isRequest)
    {
        this.inSocket = inSocket;
        this.outSocket = outSocket;
        this.isRequest = isRequest;
    }

    private void logData(String title, String data)
    {
        if (data.contains("\r\n\r\n"))
        {
            // Outside debug mode, a chunk that mentions HTTP/ logs only its first line, e.g.
            // "HTTP/1.1 200 OK". Otherwise the whole header block before the blank line is logged.
            if (data.contains("HTTP/") && !App.isDebug())
                Log.logBlock(title, data.split("\r\n")[0]);
            else
                Log.logBlock(title, data.split("\r\n\r\n")[0]);
        }
        else
        {
            if (data.length() >= 50)
                Log.logBlock(title, data.substring(0, 50).replace("\r", "").replace("\n", ""));
            else
                Log.logBlock(title, data.replace("\r", "").replace("\n", ""));
        }
    }

    public static void relay(Socket in, Socket out)
    {
        // The response thread gets the sockets swapped, so it reads from out and writes into in.
        RelayThread req = new RelayThread(in, out, true);
        RelayThread res = new RelayThread(out, in, false);
        req.start();
        res.start();
    }

    @Override
    public final void run()
    {
        try
        {
            boolean log = App.isDebug();
            // A read returns at most one buffer of bytes, so a larger message arrives as several
            // chunks, and each chunk is handled on its own.
            byte[] buffer = new byte[isRequest ? App.getRequestBufferSize() : App.getReceiveBufferSize()];
            int length;
            String data;
            InputStream is = inSocket.getInputStream();
            OutputStream os = outSocket.getOutputStream();
            while ((length = is.read(buffer)) != -1)
            {
                if (isRequest)
                {
                    os.write(buffer, 0, length);
                    os.flush();
                    if (log) logData("Send Request", new String(buffer, 0, length));
                }
                else
                {
                    data = new String(buffer, 0, length);
                    if (data.startsWith("HTTP/"))
                    {
                        String statusLine = data.split("\r\n")[0];
                        String httpVersion = statusLine.split(" ")[0];
                        // substring(9, 12) is the three-digit status code; for "HTTP/1.1 403
                        // Forbidden" it is "403". In establish mode, any code other than 200 is
                        // answered with a built success line instead.
                        if (App.isEstablish() && !statusLine.substring(9, 12).equals("200"))
                        {
                            logData("Receive Response", data);
                            // The reply keeps the server's version, e.g. "HTTP/1.1 200 Connection
                            // Established" plus a blank line; the received chunk, including any
                            // body bytes in it, is not passed on.
                            String established = httpVersion + " 200 Connection Established\r\n\r\n";
                            os.write(established.getBytes());
                            os.flush();
                            logData("Establish Response", established);
                        }
                        else
                        {
                            os.write(buffer, 0, length);
                            os.flush();
                            logData("Receive Response", data);
                        }
                    }
                    else
                    {
                        os.write(buffer, 0, length);
                        os.flush();
                        if (log) logData("Receive Response", data);
                    }
                }
            }
            // Closing a socket's stream closes the socket itself, so the opposite thread's pending
            // read fails and its loop ends.
            is.close();
            os.close();
        }
        catch (Exception e)
        {
            Log.logBlock("Socket Thread", e.getMessage());
            if (inSocket != null)
            {
                try
                {
                    inSocket.close();
                } catch (Exception ignored)
                {
                }
            }
            if (outSocket != null)
            {
                try
                {
                    outSocket.close();
                } catch (Exception ignored)
                {
                }
            }
        }
        interrupt();
    }
}
