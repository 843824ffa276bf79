/*
 * Builds the Android VPN interface and then runs the native Tun2Socks forwarder on it until the
 * forwarder returns. The server host comes from VpnSession; without a host, nothing is built.
 * Routes start from a default route, leave out the server and private ranges, and add the chosen
 * DNS servers. They are handed to the builder before establish() opens the interface.
 */
package kpn.soft.dev.kpntunnel.cores;

import android.net.VpnService;

import java.util.Collection;

import kpn.soft.dev.kpntunnel.App;
import kpn.soft.dev.kpntunnel.natives.Tun2Socks;
import kpn.soft.dev.kpntunnel.util.Log;
import kpn.soft.dev.kpntunnel.util.NetUtils;

class VpnThread extends Thread
{
    /**
     * Gives access to its Builder and receives the established interface in tunInterface.
     */
    final Tun2SocksService service;

    VpnThread(Tun2SocksService service)
    {
        this.service = service;
    }

    @Override
    public void run()
    {
        try
        {
            String udpgwAddr, udpgwPort;
            int mtu = 7300;

            VpnAddress vpnAddress = new VpnAddress();

            SubnetAggregator routes = new SubnetAggregator();
            String vpnName = "Example Tunnel";
            String serverAddr = VpnSession.getHost();

            if (serverAddr != null)
            {
                String tunAddress = vpnAddress.getAddress();
                String gatewayAddress = vpnAddress.getGatewayAddress();
                int tunVlanMask = vpnAddress.getPrefixLength();

                // Create a new interface using the builder and save the parameters.
                VpnService.Builder builder = service.new Builder();
                builder.setSession(vpnName);
                builder.setMtu(mtu);
                builder.addAddress(tunAddress, tunVlanMask);
                // IPv4 default route
                routes.add(new Subnet("0.0.0.0", 0), true);
                // there is no point in routing the SSH server connection into the tunnel
                routes.add(new Subnet(serverAddr, 32), false);
                // Marked false like the server entry, so these private ranges are kept out of the
                // tunnel.
                routes.add(new Subnet("10.0.0.0", 8), false);
                routes.add(new Subnet("192.168.0.0", 16), false);
                routes.add(new Subnet("172.16.0.0", 12), false);
                if (NetUtils.isLollipopOrLater)
                {
                    service.allowFamilies(builder);
                    // Without custom DNS, the tunnel is limited to the other installed apps, so
                    // this app's own connections stay off it.
                    if (!App.isSshEnableDns())
                        service.allowInstalledApps(builder);
                }

                // Custom DNS takes precedence over SSH_DNS. Each chosen server also gets a /32
                // route, so its queries go through the tunnel.
                if (App.isSshEnableDns())
                {
                    builder.addDnsServer(App.getSshPrimaryDns());
                    builder.addDnsServer(App.getSshSecondaryDns());
                    // Use VPN for DNS
                    routes.add(new Subnet(App.getSshPrimaryDns(), 32), true);
                    routes.add(new Subnet(App.getSshSecondaryDns(), 32), true);
                    Log.logBlock("Custom DNS", "Primary DNS : " + App.getSshPrimaryDns()
                            + "\nSecondary DNS : " + App.getSshSecondaryDns());
                }
                else if (App.isSshDns())
                {
                    builder.addDnsServer("1.1.1.1");
                    builder.addDnsServer("1.0.0.1");
                    routes.add(new Subnet("1.1.1.1", 32), true);
                    routes.add(new Subnet("1.0.0.1", 32), true);
                }
                RouteNode nonRoutedAddrs = new RouteNode(new Subnet("224.0.0.0", 3), true);
                for (RouteNode addr : (Collection<RouteNode>) routes.getRoutes())
                {
                    try
                    {
                        if (!nonRoutedAddrs.contains(addr))
                            builder.addRoute(addr.getAddress(), addr.priority);
                    }
                    catch (Exception e)
                    {
                        Log.logBlock("VPN Service", "Get ipv4 address error, " + e.getMessage());
                    }
                }
                String br2Socks = "127.0.0.1" + ':' + App.getSshSocksPort();
                String socksServerAddress;
                udpgwPort = App.getSshUdpgw();
                udpgwAddr = App.isSshDns() ? tunAddress + ":8395" : "0.0.0.0:0";
                if (udpgwPort.equals(""))
                    socksServerAddress = udpgwAddr;
                else
                {
                    Log.logBlock("UDPGW", "Port : " + udpgwPort);
                    socksServerAddress = "127.0.0.1:" + udpgwPort;
                }

                builder.setConfigureIntent(NetUtils.createLauncherIntent(service));
                // establish() returns null when the app has not been prepared for VPN use. The
                // result is stored on the service.
                service.tunInterface = builder.establish();
                if (service.tunInterface != null)
                {
                    Log.logBlock("Vpn Service", "Tun2Socks started");
                    StateNotifier.notifyState(5);
                    // Start runs on this thread, so the next log line is written only after it
                    // returns.
                    Tun2Socks.Start(service.tunInterface, mtu, gatewayAddress, "255.255.255.0", br2Socks, socksServerAddress, udpgwAddr, true);
                    Log.logBlock("Vpn Service", "Tun2Socks stoped");
                }
                else
                    Log.logBlock("Vpn Service","Building vpn interface failed. reboot this device required");
            }
        }
        catch (Exception e)
        {
            Log.logBlock("Vpn Service", e.getMessage());
        }
        interrupt();
    }
}
