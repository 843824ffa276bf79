/*
 * Cycles mobile data off and on until IpFinder.checkIpFound reports a match or the running flag is
 * cleared. Message 0 goes to the handler at the start and message 1 at the end, so the button and
 * input follow the thread's state.
 */
package kpn.soft.dev.kpntunnel.activities;

import kpn.soft.dev.kpntunnel.util.Log;
import kpn.soft.dev.kpntunnel.util.NetUtils;

/**
 * disconnect and connect data to change ip later
 */
class IpFinderThread extends Thread {

    final IpFinder ipFinder;

    IpFinderThread(IpFinder ipFind) {
        ipFinder = ipFind;
    }

    @Override
    public void run() {
        ipFinder.handler.sendEmptyMessage(0);
        Log.log("Starting ip thread...");
        while (ipFinder.running) {
            // When the network is already down, the disconnect phase is skipped and the cycle goes
            // straight to reconnecting.
            if(NetUtils.isNetworkConnected()){
                String oldIp = NetUtils.getMobileIpAddress();
                if(oldIp != null){
                    Log.log("Current ip : "+oldIp);
                }
                //disconnect data
                Log.log("Disconnecting data...");
                // Each wait loop polls once a second and also checks running, so clearing the flag
                // ends any wait within about a second.
                while(ipFinder.running && !ipFinder.setMobileDataEnabled(false)){
                    try {
                        sleep(1000);
                    } catch(Exception ignored){}
                }
                while(ipFinder.running && NetUtils.isNetworkConnected()){
                    try {
                        sleep(1000);
                    } catch(Exception ignored){}
                }
            }
            //connect data
            Log.log("Connecting data...");
            while(ipFinder.running && !ipFinder.setMobileDataEnabled(true)){
                try {
                    sleep(1000);
                } catch(Exception ignored){}
            }
            while(ipFinder.running && !NetUtils.isNetworkConnected()){
                try {
                    sleep(1000);
                } catch(Exception ignored){}
            }

            // The loop ends early once checkIpFound reports a match.
            if(ipFinder.checkIpFound()){
                break;
            }
            try {
                sleep(3000);
            } catch(Exception ignored){}
        }
        // Message 1 restores the Start label and re-enables input; running is cleared afterwards,
        // so a break on a found ip also marks the finder stopped.
        ipFinder.handler.sendEmptyMessage(1);
        ipFinder.running = false;
        if (isAlive()) {
            Log.log("Ip thread stoped.");
            interrupt();
        }
    }
}
