/*
 * Stand-in for the OpenVPN for Android library (de.blinkt.openvpn), which no registry serves:
 * only the members the app calls. The tunnel itself is a device function and is not run here.
 */
package de.blinkt.openvpn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;

/** Starts the VPN service with the profile named by the intent's profile UUID. */
public class LaunchVPN extends Activity {

	public static final String EXTRA_KEY = "de.blinkt.openvpn.shortcutProfileUUID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String uuid = getIntent().getStringExtra(EXTRA_KEY);
		// Unlike the library, no VPN permission prompt comes before the start.
		if (ProfileManager.get(this, uuid) != null) {
			Intent start = new Intent(this, OpenVPNService.class);
			start.putExtra(EXTRA_KEY, uuid);
			startService(start);
		}
		finish();
	}
}
