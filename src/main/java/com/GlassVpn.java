package com;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.util.Log;

import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;

import java.io.StringReader;

/**
 * Static state shared by the button, indicator and picker. Status codes: 0 idle, 1 connecting, 2
 * connected.
 */
public class GlassVpn {

	static String sName;
	static boolean sConnecting;
	static long sConnectAt;

	public static void connect(Context context, String name, String ovpn, String user, String pass) {
		sName = name;
		sConnecting = true;
		// Starts the 30-second window during which status reports connecting.
		sConnectAt = System.currentTimeMillis();
		try {
			ConfigParser configParser = new ConfigParser();
			configParser.parseConfig(new StringReader(ovpn));
			VpnProfile profile = configParser.convertProfile();
			profile.mName = name;
			profile.mUsername = user;
			profile.mPassword = pass;
			// The temporary profile is found again by LaunchVPN through the UUID extra below.
			ProfileManager.setTemporaryProfile(context, profile);

			Intent intent = new Intent(context, LaunchVPN.class);
			intent.putExtra("de.blinkt.openvpn.shortcutProfileUUID", profile.getUUIDString());
			intent.putExtra("de.blinkt.openvpn.startReason", "Glass VPN");
			intent.setAction(Intent.ACTION_MAIN);
			// Required because context need not be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			sConnecting = false;
			Log.e("GlassVpn", e.toString());
		}
	}

	public static void disconnect(Context context) {
		sConnecting = false;
		sName = null;
		try {
			Intent intent = new Intent(context, OpenVPNService.class);
			intent.setAction("de.blinkt.openvpn.DISCONNECT_VPN");
			context.startService(intent);
		} catch (Exception e) {}
	}

	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager)
				context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) return false;
		try {
			for (Network net: cm.getAllNetworks()) {
				NetworkCapabilities caps = cm.getNetworkCapabilities(net);
				// Any VPN transport counts, not only one started through connect.
				if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN))
					return true;
			}
		} catch (Exception e) {}
		return false;
	}

	public static int status(Context context) {
		if (isConnected(context)) {
			sConnecting = false;
			return 2;
		}
		if (sConnecting) {
			// Connecting lasts at most 30 s after connect. After that the flag is cleared and
			// status falls back to 0.
			if (System.currentTimeMillis() - sConnectAt < 30000) return 1;
			sConnecting = false;
		}
		return 0;
	}

	public static String label() {
		String name = sName;
		if (name == null) return "VPN";
		// Shows the first word, e.g. "Germany 2" gives "Germany". A name starting with a space is
		// returned whole.
		int i = name.indexOf(" ");
		return i > 0 ? name.substring(0, i) : name;
	}
}
