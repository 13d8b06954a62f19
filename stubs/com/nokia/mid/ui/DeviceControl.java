/*
 * Stand-in for the Nokia UI API class com.nokia.mid.ui.DeviceControl, which no registry serves.
 * Only the member that BacklightTimer calls. The emulator has no backlight to set.
 */
package com.nokia.mid.ui;

public class DeviceControl {

	/**
	 * Ignores both arguments here, whereas the Nokia API sets light num to the given level.
	 */
	public static void setLights(int num, int level) {
	}
}
