package kpn.soft.dev.kpntunnel.natives;

import android.os.ParcelFileDescriptor;

public class Tun2Socks {

    static {
        System.loadLibrary("tun2socks");
    }

    public static native int Start(ParcelFileDescriptor tunInterface, int mtu, String routerAddress, String netmask,
            String socksServerAddress, String udpgwServerAddress, String dnsServerAddress, boolean transparentDns);

    public static native void Stop();
}
