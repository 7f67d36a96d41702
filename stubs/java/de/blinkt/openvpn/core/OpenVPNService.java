/*
 * Stand-in for the OpenVPN for Android library (de.blinkt.openvpn), which no registry serves:
 * only the members the app calls. The tunnel itself is a device function and is not run here.
 */
package de.blinkt.openvpn.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The tunnel service: here it only runs until it is told to disconnect. */
public class OpenVPNService extends Service {

	public static final String DISCONNECT_VPN = "de.blinkt.openvpn.DISCONNECT_VPN";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && DISCONNECT_VPN.equals(intent.getAction())) stopSelf();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
