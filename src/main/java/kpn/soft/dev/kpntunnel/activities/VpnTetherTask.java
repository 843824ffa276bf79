/*
 * With root confirmed, clears iptables rules and installs forwarding, masquerading, DNS
 * redirection and a policy route that sends hotspot traffic through tun0; without root it only
 * shows a message.
 */
package kpn.soft.dev.kpntunnel.activities;

import java.util.ArrayList;
import java.util.List;

import kpn.soft.dev.kpntunnel.App;
import kpn.soft.dev.kpntunnel.util.RootShell;

/**
 * This task sets up the Vpn Wifi Tether routing with root.
 */
class VpnTetherTask implements Runnable {

    /** The main activity object. */
    final MainActivity mainActivity;

    /**
     * Construct the task.
     *
     * @param mainActy the activity to use.
     */
    VpnTetherTask(MainActivity mainActy) {
        mainActivity = mainActy;
    }

    @Override
    public void run() {

        List<String> commands = new ArrayList<>();
        RootShell rootCmd = new RootShell();
        if(rootCmd.checkRoot(false)) {
            // The commands run in order as one root batch, so the flushes come first and the
            // ACCEPT and MASQUERADE rules added after them are the only entries in those chains.
            commands.add("iptables --flush");
            commands.add("iptables -t filter -F FORWARD");
            commands.add("iptables -t nat -F POSTROUTING");
            commands.add("iptables -t filter -A FORWARD -j ACCEPT");
            commands.add("iptables -t nat -A POSTROUTING -j MASQUERADE");
            commands.add("iptables -t nat -A PREROUTING -p udp --dport 53 -j DNAT --to 1.1.1.1");
            commands.add("ip rule add from 192.168.43.0/24 lookup 61");
            commands.add("ip route add default dev tun0 scope link table 61");
            commands.add("ip route add 192.168.43.0/24 dev wlan0 scope link table 61");
            commands.add("ip route add broadcast 255.255.255.255 dev wlan0 scope link table 61");
            rootCmd.runAsRoot(commands);
            App.showMessage(null, "Vpn Wifi Tether Enabled, Reboot Device to Disabled");
        } else {
            App.showMessage(null, "Vpn Wifi Tether need Root Access");
        }
    }

}
