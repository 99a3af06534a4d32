/*
 * Walks each network interface and each of its addresses in enumeration order, returning the first
 * IPv4 address that is not the loopback.
 */
package com.dorrorix.cn.utils;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class IpUtils {

    /**
     * The device's IPv4 address: the first one that is not the loopback, else the loopback.
     */
    public static String getIPAddress(Context context) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        // Reached both when no interface has a non-loopback IPv4 address and when listing the
        // interfaces throws.
        return "127.0.0.1";
    }
}
