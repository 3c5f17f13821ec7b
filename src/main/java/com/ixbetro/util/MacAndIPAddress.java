/*
 * Finds the device's local IP and MAC address as strings. Both prefer WifiManager data when Wi-Fi
 * is on and otherwise scan the network interfaces, and both return null when nothing suitable is
 * found.
 */
package com.ixbetro.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class MacAndIPAddress {

	private Context context;

	public MacAndIPAddress(Context context) {
		this.context = context;
	}

	public String getLocalIpAddress() {
		try {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

			if (wifiManager.isWifiEnabled()) {
				// The int holds the first octet in its low byte, so 0x0100A8C0 unpacks to
				// 192.168.0.1. The & 0xFF masks strip sign extension from the shifts, and 0 gives
				// 0.0.0.0.
				int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
				return (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF)
						+ "." + ((ipAddress >> 16) & 0xFF) + "."
						+ (ipAddress >> 24 & 0xFF);
			} else {
				for (Enumeration<NetworkInterface> en = NetworkInterface
						.getNetworkInterfaces(); en.hasMoreElements();) {
					NetworkInterface intf = en.nextElement();
					for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
							.hasMoreElements();) {
						InetAddress inetAddress = enumIpAddr.nextElement();
						// Returns the first non-loopback address of any interface in enumeration
						// order, which may be an IPv6 address.
						if (!inetAddress.isLoopbackAddress()) {
							return inetAddress.getHostAddress().toString();
						}
					}
				}
			}
		} catch (SocketException ex) {
			// Only SocketException from the enumeration is caught; it falls through to the null
			// return.
			Log.e("MacAndIPAddress", ex.toString());
		}
		return null;
	}
	
	public String getLocalMacAddress(){
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if(wifiManager.isWifiEnabled()){
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			return wifiInfo.getMacAddress();
		}else{
			try {
				for (Enumeration<NetworkInterface> en = NetworkInterface
						.getNetworkInterfaces(); en.hasMoreElements();) {
					NetworkInterface intf = en.nextElement();
					byte[] bs = intf.getHardwareAddress();
					if (bs != null) {
						if (bs.length > 0) {
							// the first interface that has any hardware address wins
							StringBuilder mac = new StringBuilder();
							for (byte b : bs) {
								// %02x pads each byte to two lowercase hex digits and prints
								// negative bytes as unsigned, so {0x00, 0x1a, (byte)0xff} gives
								// 00:1a:ff. The colon goes only before bytes after the first.
								mac.append(mac.length() > 0 ? ":" : "").append(String.format("%02x", b));
							}
							return mac.toString();
						}
					}
				}
			} catch (SocketException ex) {
				Log.e("MacAndIPAddress", ex.toString());
			}
		}
		return null;
	}
}
