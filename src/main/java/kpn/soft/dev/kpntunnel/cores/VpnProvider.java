/*
 * Gives VpnSession a server host and a readiness check against a VpnService.
 */
package kpn.soft.dev.kpntunnel.cores;

import android.net.VpnService;

public interface VpnProvider
{
    public abstract boolean prepare(VpnService service);

    public abstract String getHost();
}
