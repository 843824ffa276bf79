/*
 * Holds one static VpnProvider and answers host and readiness queries through it; a missing
 * provider yields null or false.
 */
package kpn.soft.dev.kpntunnel.cores;

import android.net.VpnService;

public class VpnSession
{
    private static VpnProvider provider;

    /**
     * Returns null when there is no provider or its host is null or empty, so callers only need to
     * test for null.
     */
    public static String getHost()
    {
        String host = provider != null ? provider.getHost() : null;
        return (provider == null || host == null || host.equals("")) ? null : provider.getHost();
    }

    public static void setProvider(VpnProvider vpnProvider)
    {
        provider = vpnProvider;
    }

    public static boolean isPrepared(VpnService service)
    {
        return provider != null && service != null && provider.prepare(service);
    }
}
