/*
 * Stand-in for the OpenVPN for Android library (de.blinkt.openvpn), which no registry serves:
 * only the members the app calls. The tunnel itself is a device function and is not run here.
 */
package de.blinkt.openvpn.core;

import de.blinkt.openvpn.VpnProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reads an .ovpn config: one directive a line with its arguments, inline blocks such as
 * <ca>...</ca>, and comments starting with # or ;.
 */
public class ConfigParser {

	public static class ConfigParseError extends Exception {
		public ConfigParseError(String message) {
			super(message);
		}
	}

	private final LinkedHashMap<String, List<String>> mOptions = new LinkedHashMap<>();

	public void parseConfig(Reader reader) throws IOException, ConfigParseError {
		BufferedReader in = new BufferedReader(reader);
		for (String line; (line = in.readLine()) != null; ) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) continue;
			if (line.startsWith("<") && line.endsWith(">")) {
				String tag = line.substring(1, line.length() - 1);
				StringBuilder body = new StringBuilder();
				for (String inner; !(inner = in.readLine()).trim().equals("</" + tag + ">"); ) {
					body.append(inner).append('\n');
				}
				add(tag, body.toString());
			} else {
				String[] parts = line.split("\\s+", 2);
				add(parts[0], parts.length > 1 ? parts[1] : "");
			}
		}
	}

	private void add(String name, String value) {
		mOptions.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
	}

	/** A profile for the first remote; a config without one is refused. */
	public VpnProfile convertProfile() throws ConfigParseError {
		List<String> remotes = mOptions.get("remote");
		if (remotes == null) throw new ConfigParseError("No remote in the config");
		String[] remote = remotes.get(0).split("\\s+");
		VpnProfile profile = new VpnProfile();
		profile.mServerName = remote[0];
		profile.mServerPort = remote.length > 1 ? remote[1] : "1194";
		profile.mOptions = mOptions;
		return profile;
	}
}
