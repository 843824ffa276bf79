package kpn.soft.dev.kpntunnel.activities;

import java.util.ArrayList;
import java.util.List;

import kpn.soft.dev.kpntunnel.App;
import kpn.soft.dev.kpntunnel.util.RootShell;

/**
 * This task stops the helper scripts and flushes the nat OUTPUT chain.
 */
class CrashRecoverTask implements Runnable {

    /** Directory holding the extracted binaries and scripts. */
    private static final String DATA_FILE_PATH = "/data/data/phiexpe.ivan.vpn/files";

    /** The main activity object. */
    final MainActivity mainActivity;

    /**
     * Construct the task.
     *
     * @param mainActy the activity to use.
     */
    CrashRecoverTask(MainActivity mainActy) {
        mainActivity = mainActy;
    }

    @Override
    public void run() {

        RootShell rootCmd = new RootShell();
        List<String> commands = new ArrayList<>();
        // The helper scripts are stopped through the plain shell before the NAT rules they rely on
        // are flushed as root.
        commands.add(DATA_FILE_PATH + "/redsocks.sh stop");
        commands.add(DATA_FILE_PATH + "/pdnsd.sh stop");

        rootCmd.runAsShell(commands);
        commands.clear();
        // Flushing the nat OUTPUT chain removes any redirect rules left behind.
        commands.add("iptables -t nat -F OUTPUT");
        rootCmd.runAsRoot(commands);

        App.showMessage(null, "Crash binary recovered");
    }

}
