/*
 * Stand-in for the Siemens game API class com.siemens.mp.game.Light, which no registry serves.
 * Only the members that BacklightTimer calls. The emulator has no backlight to switch.
 */
package com.siemens.mp.game;

/**
 * Both methods do nothing here, whereas on Siemens phones they switch the screen backlight.
 */
public class Light {

	public static void setLightOn() {
	}

	public static void setLightOff() {
	}
}
