/*
 * Stand-in for the OpenVPN for Android library (de.blinkt.openvpn), which no registry serves:
 * only the members the app calls. The tunnel itself is a device function and is not run here.
 */
package de.blinkt.openvpn;

import java.util.List;
import java.util.Map;
import java.util.UUID;

/** A VPN connection: the server, the account and every directive of its config. */
public class VpnProfile {

	public String mName;
	public String mUsername;
	public String mPassword;
	public String mServerName;
	public String mServerPort;
	/** Each directive's arguments, and each inline block's text, in config order. */
	public Map<String, List<String>> mOptions;

	private final UUID mUuid = UUID.randomUUID();

	public String getUUIDString() {
		return mUuid.toString();
	}
}
