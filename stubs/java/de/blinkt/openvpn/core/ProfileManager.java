/*
 * Stand-in for the OpenVPN for Android library (de.blinkt.openvpn), which no registry serves:
 * only the members the app calls. The tunnel itself is a device function and is not run here.
 */
package de.blinkt.openvpn.core;

import android.content.Context;

import de.blinkt.openvpn.VpnProfile;

/** Holds the temporary profile, the one a connect has just made. */
public class ProfileManager {

	private static VpnProfile sTemporaryProfile;

	public static void setTemporaryProfile(Context context, VpnProfile profile) {
		sTemporaryProfile = profile;
	}

	/** The profile with this UUID, or null. */
	public static VpnProfile get(Context context, String uuid) {
		VpnProfile profile = sTemporaryProfile;
		// Only the temporary profile is found; the library also searches saved profiles.
		return profile != null && profile.getUUIDString().equals(uuid) ? profile : null;
	}
}
