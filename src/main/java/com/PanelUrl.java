package com;

public class PanelUrl {
	/**
	 * Paths such as vpns.php are appended directly, so the base URL must end with a slash.
	 */
	public static String _panelUrl = "http://panel.example:8080/";
}
