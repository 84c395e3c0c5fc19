/*
 * Reads the first non-loopback hardware address from the device's network interfaces and formats
 * it as lowercase colon-separated hex.
 */
package net.dorverio.app.util;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 设备信息
 */
public final class DeviceUtil {

    /**
     * The hardware address of the first network interface that has one, as xx:xx:xx:xx:xx:xx, or
     * null when none can be read.
     */
    public static String getMacAddress() {
        try {
            // getNetworkInterfaces can return null, and Collections.list then throws; the catch
            // below turns that into a null result.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                // Interfaces are tried in enumeration order, and loopback interfaces or ones
                // without an address are skipped.
                if (mac == null || mac.length == 0 || ni.isLoopback()) continue;
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) sb.append(':');
                    // b & 0xff gives 0–255, so each byte prints as exactly two digits; for
                    // example, -91 prints as a5.
                    sb.append(String.format("%02x", b & 0xff));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
