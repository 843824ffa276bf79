/*
 * Static network helpers: a launcher PendingIntent, network and hotspot checks, IPv4 and
 * server-address validation, masking, a default user agent, DNS lookup and local address
 * discovery. getMobileIpAddress runs netcfg through RootShell in a plain shell and falls back to
 * getLocalIpAddress, which walks the interfaces directly. Most lookups catch exceptions and return
 * null or false instead of throwing.
 */
package kpn.soft.dev.kpntunnel.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kpn.soft.dev.kpntunnel.App;
import kpn.soft.dev.kpntunnel.activities.MainActivity;

/**
 * 网络工具类。
 *
 */
public class NetUtils {

	// 系统是否是 5.0 以上版本。
	public static boolean isLollipopOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

	/**
	 * 创建启动应用的 PendingIntent
	 *
	 * @param context 上下文
	 * @return PendingIntent
	 */
	public static PendingIntent createLauncherIntent(Context context) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		return PendingIntent.getActivity(context, 1, intent, 0);
	}

	/**
	 * 检查是否存在可用的网络连接
	 *
	 * @return Boolean
	 */
	public static boolean isNetworkConnected() {
		Context context = App.getAppContext();
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// Only tests that an active network exists; its connected state is not checked.
		return activeNetInfo != null;
	}

	/**
	 * IPv4 地址检查
	 *
	 * @param sServerAddress 地址
	 * @return {@code true} IPv4, {@code false} 不是 IPv4
	 */
	public static boolean isIpv4Address(String sServerAddress) {
		Pattern IPV4_PATTERN = Pattern.compile("^(" + "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." + "){3}" + "([01]?\\d\\d?|2[0-4]\\d|25[0-5])" + "$");
		Matcher matcher = IPV4_PATTERN.matcher(sServerAddress);

		return (matcher.matches());
	}

	/**
	 * 检查服务器地址是否有效
	 *
	 * @param sServerAddress 服务器地址
	 * @param checkCredentials 标记（是否检查 @ 后的用户和密码部分）
	 * @return {@code true} 有效, {@code false} 无效
	 */
	public static boolean isValidServerAddress(String sServerAddress, boolean checkCredentials) {
		boolean hasValidPort = false;

		// An empty address counts as valid, so a blank field passes.
		if (sServerAddress.equals("")) {
			return true;
		}

		try {
			String sServerAddressNoCredentials = sServerAddress;
			// An '@' at index 0 is ignored; otherwise only the text before the first '@' is
			// checked as host:port, and with checkCredentials the text after it must also contain
			// ':', as in "user:pass".
			if (sServerAddress.indexOf("@") > 0) {
				String credentials[] = sServerAddress.split("@");
				sServerAddressNoCredentials = credentials[0];
			}
			Pattern pattern = Pattern.compile("^[a-zA-Z0-9.-]+:[0-9]+$");
			Matcher matcher = pattern.matcher(sServerAddressNoCredentials);

			// The pattern is anchored at the start of the input, so find succeeds at most once and
			// the loop amounts to a full-match test: "a.b:443" passes, while "host:" fails.
			int lastIndex = 0;

			while (matcher.find(lastIndex)) {
				hasValidPort = true;
				lastIndex = matcher.start() + 1;
			}

			// a credentials part without ':' makes substring(-1) throw, which yields false
			return hasValidPort && (!checkCredentials || sServerAddress.indexOf("@") <= 0 || sServerAddress.split("@")[1].substring(sServerAddress.split("@")[1].indexOf(":")).length() > 0);

		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * 根据字符长度重复相同的数量。
	 *
	 * @param sString 输入的字符
	 * @return 重复的字符
	 */
	public static String maskString(String sString) {
		// Gives one '*' per character, so "abc" becomes "***", hiding the value but not its
		// length.
		StringBuilder sbMasked = new StringBuilder();
		int nStringLength = sString.length();
		for (int i = 0; i < nStringLength; i++) {
			sbMasked.append("*");
		}
		return sbMasked.toString();
	}

	/**
	 * 检查热点是否可用
	 *
	 * @return Boolean isWifiApEnabled
	 */
	public static boolean isWifiApEnabled() {
		Context context = App.getAppContext();
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		try {
			// isWifiApEnabled is a hidden WifiManager method, so it is reached by reflection; any
			// failure reports false.
			Method method = wifiManager.getClass().getDeclaredMethod("isWifiApEnabled");
			method.setAccessible(true);
			return (Boolean) method.invoke(wifiManager);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 获取默认 UA ("http.agent")，检索失败即返回 Chrome UA。
	 *
	 * @return 默认 UA 或者 Chrome UA
	 */
	public static String getUserAgent() {
		String sUserAgent = System.getProperty("http.agent");
		// Falls back to a fixed desktop Chrome user agent when the system property is not set.
		return sUserAgent != null ? sUserAgent : "Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/44.0.2403.130 Safari/537.36";
	}

	/**
	 * 解析域名。
	 *
	 * @param host 域名
	 * @return 地址或者 null
	 */
	public static String resolveHost(String host) {
		String address = null;
		try {
			// Returns the text form of the first address found; a failed lookup leaves null.
			address = InetAddress.getByName(host).getHostAddress();
		} catch (Exception ex) {
		}
		return address;
	}

	/**
	 * 检索当前设备的 IPv4。
	 *
	 * @return IP地址或null
	 */
	public static String getLocalIpAddress() {
		try {
			// Returns the first non-loopback IPv4 address in the order the system lists
			// interfaces; IPv6 addresses are skipped.
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces.hasMoreElements()) {
				NetworkInterface intf = interfaces.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& (inetAddress instanceof Inet4Address)) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (Exception ex) {
		}
		return null;
	}

	/**
	 * 通过 netcfg 检索移动网络接口的 IP，失败时返回本机 IPv4。
	 *
	 * @return IP地址或null
	 */
	public static String getMobileIpAddress() {
		try {
			RootShell rootShell = new RootShell();
			// Runs netcfg through a plain shell, not su; each output line describes one interface.
			rootShell.runAsShell("netcfg");

			String interfaces = rootShell.getStdout();
			if (interfaces != null) {
				for (String iface : interfaces.split("\n")) {
					if ((iface.startsWith("rmnet") || iface.startsWith("ccmni"))
							&& iface.contains("UP")) {
						for (String stats : iface.split(" ")) {
							if (stats.contains("/")) {
								String sAddress = stats.split("/")[0];

								if (sAddress.equals("0.0.0.0")) {
									sAddress = NetUtils.getLocalIpAddress();
								}

								return sAddress;
							}
						}
					}
				}
			}
		} catch (Exception ex) {
		}
		// Reached when no mobile interface line matched or the command failed.
		return NetUtils.getLocalIpAddress();
	}

}
