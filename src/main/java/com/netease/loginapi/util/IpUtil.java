package com.netease.loginapi.util;

import android.text.TextUtils;
import android.util.Log;

import com.netease.loginapi.URSdk;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/***
 * General ip tools
 */
public class IpUtil {
    private IpUtil() {
    }

    /**
     * 获取IPV6地址
     */
    public static String getIpv6Address() {
        // Returns a global IPv6 address: loopback, site-local and link-local ones are skipped.
        // When several qualify, the last one enumerated wins, because each match overwrites ip.
        try {
            String ip = null;
            // On wifi only interfaces whose name contains "wlan" count; otherwise only interfaces
            // whose name does not.
            boolean onWifi = NetUtil.isWifi(URSdk.getContext());
            Log.i("", "-------- start check --------wifi:" + onWifi);
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                Log.i("", "uuuuu: start: NetworkInterface: " + intf.getName() );
                for (Enumeration<InetAddress> inet = intf.getInetAddresses(); inet
                        .hasMoreElements(); ) {
                    InetAddress ipAddr = inet.nextElement();
                    Log.i("", "...: getip:  " + ipAddr.getHostAddress());
                    if (ipAddr instanceof Inet6Address && !ipAddr.isLoopbackAddress() && !ipAddr.isSiteLocalAddress() && !ipAddr.isLinkLocalAddress()) {
                        // only take the address of the interface matching the current connection (wlan on wifi, other interfaces otherwise)
                        if ((onWifi && intf.getName().toLowerCase().contains("wlan")) || !onWifi && !intf.getName().toLowerCase().contains("wlan")) {
                            ip = ipAddr.getHostAddress();
                        }
                        Log.i("", "IPV6>>>>>:  " + ipAddr.getHostAddress() + "....result:" + ip);
                    }
                }
            }
            return ip;
        } catch (Exception ex) {
            // Any exception, including a SocketException from enumeration, is logged and yields
            // null.
            Log.e("IP Address", ex.toString());
        }
        return null;
    }

    /**
     * Wrap IPv6 address
     *
     * @param wrap  whether to wrap the address in brackets
     * @param ipv6  IPv6 address
     * @return wraped address or origin address while IPv6 address is empty
     */
    public static String wrapIpv6Address(boolean wrap, String ipv6) {
        // Null and empty input come back unchanged. Only strings containing ':' are bracketed, and
        // existing brackets are not doubled, e.g. "::1" becomes "[::1]" and "[::1]" stays as is.
        if (!TextUtils.isEmpty(ipv6)) {
            if (wrap && ipv6.contains(":")) {
                ipv6 = ipv6.startsWith("[") ? ipv6 : "[" + ipv6;
                ipv6 = ipv6.endsWith("]") ? ipv6 : ipv6 + "]";
            }
        }
        return ipv6;
    }

    /**
     * Walks every interface on each call; true when getIpv6Address finds a candidate.
     */
    public static boolean hasIpv6Address() {
        return !TextUtils.isEmpty(getIpv6Address());
    }
}
