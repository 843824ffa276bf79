package kpn.soft.dev.kpntunnel.cores;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Random;

import kpn.soft.dev.kpntunnel.App;
import kpn.soft.dev.kpntunnel.util.Base64Codec;
import kpn.soft.dev.kpntunnel.util.Log;
import kpn.soft.dev.kpntunnel.util.NetUtils;

/**
 * The local injector proxy. Each client on App's local port sends its request; the payload is
 * built from it and sent to the remote server, or to the requested host when no server is set,
 * and both sockets then go to RelayThread. An empty payload sends the client's request unchanged.
 */
class ProxyThread extends Thread {
    private final SocketService service;
    private ServerSocket serverSocket;

    ProxyThread(SocketService service) {
        this.service = service;
    }

    synchronized void requestStop() {
        interrupt();
        try {
            if (serverSocket != null) serverSocket.close();
        } catch (IOException ignored) {
        }
    }

    @Override
    public void run() {
        try {
            synchronized (this) {
                if (isInterrupted()) return;
                serverSocket = new ServerSocket(App.getLocalPort(), 50, InetAddress.getByName("127.0.0.1"));
            }
            Log.logBlock("Proxy", "Listening on 127.0.0.1:" + App.getLocalPort());
            service.handler.sendEmptyMessage(1);
            while (!isInterrupted()) {
                Socket client = serverSocket.accept();
                try {
                    inject(client);
                } catch (Exception e) {
                    Log.logBlock("Proxy", e.getMessage());
                    client.close();
                }
            }
        } catch (IOException e) {
            Log.logBlock("Proxy", e.getMessage());
        }
    }

    private void inject(Socket client) throws IOException {
        String request = readHeader(client.getInputStream());
        String[] requestLine = request.split("\r\n")[0].split(" ");
        String serverSpec = App.getServerSpec();
        Socket remote;
        if (serverSpec.equals("")) {
            String target = requestLine[1].replaceFirst("^\\w+://", "").split("/")[0];
            remote = new Socket(target.split(":")[0], target.contains(":") ? Integer.parseInt(target.split(":")[1]) : 80);
        } else {
            remote = new Socket(App.getServerHost(), App.getServerPort());
        }
        String payload = App.getPayload();
        if (payload.equals("")) payload = "[real_raw]";
        if (payload.contains("[random]")) {
            String[] choices = payload.split("\\[random\\]");
            payload = choices[new Random().nextInt(choices.length)];
        }
        payload = payload.replace("[repeat]", "").replace("[method]", requestLine[0])
                .replace("[host_port]", requestLine[1]).replace("[protocol]", requestLine[2])
                .replace("[crlf*2]", "\r\n\r\n").replace("[crlf]", "\r\n").replace("[ua]", NetUtils.getUserAgent())
                .replace("[real_raw]", request);
        if (serverSpec.contains("@")) {
            payload = payload.replaceFirst("\r\n", "\r\nProxy-Authorization: Basic "
                    + Base64Codec.encode(App.getServerRelay()) + "\r\n");
        }
        if (App.isDebug()) Log.logBlock("Payload", payload);
        OutputStream out = remote.getOutputStream();
        for (String part : payload.split("\\[split\\]")) {
            out.write(part.getBytes());
            out.flush();
        }
        RelayThread.relay(client, remote);
    }

    /**
     * Reads the client's request up to and including its blank line, one byte at a time so that
     * nothing after it is taken from the stream.
     */
    private static String readHeader(InputStream in) throws IOException {
        StringBuilder header = new StringBuilder();
        int b;
        while (header.indexOf("\r\n\r\n") < 0 && (b = in.read()) != -1) {
            header.append((char) b);
        }
        return header.toString();
    }
}
