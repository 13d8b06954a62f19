/*
 * Stand-in for the Samsung API class com.samsung.util.LCDLight, which no registry serves.
 * Only the members that BacklightTimer calls. The emulator has no backlight to switch.
 */
package com.samsung.util;

/**
 * Both methods do nothing here, whereas on Samsung phones they switch the screen backlight.
 */
public class LCDLight {

	public static void on(int duration) {
	}

	public static void off() {
	}
}
