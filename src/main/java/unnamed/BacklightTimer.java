/*
 * init picks a light mode from AppContext's vendor and model strings. When that mode is nonzero
 * and setEnabled(true) has already been called, it starts a singleton timer that turns the light
 * on every 500 ms. stop cancels the timer, clears the singleton and turns the light off, so
 * setEnabled must come before init for the light to be driven.
 */
package unnamed;

import com.nokia.mid.ui.DeviceControl;
import com.samsung.util.LCDLight;
import com.siemens.mp.game.Light;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Periodically keeps the screen backlight on.
 */
public final class BacklightTimer extends TimerTask {
   private static BacklightTimer instance = null;
   private Timer timer;
   private static byte lightMode = 0;
   private static boolean enabled = false;

   private BacklightTimer() {
	  this.timer = new Timer();
	  // Runs at once and then every 500 ms, each run sending the on request again.
	  this.timer.scheduleAtFixedRate(this, 0L, 500L);
   }

   public static BacklightTimer getInstance() {
	  if (instance == null) instance = new BacklightTimer();
	  return instance;
   }


   public static void init() {
	  int mode;
	  // Each branch yields mode 1, 2, 4 or 5, matching the cases in applyBacklight; any unmatched
	  // vendor gets 0, which applyBacklight ignores.
	  if (!AppContext.vendor.equals("Siemens") && !AppContext.vendor.equals("Benq-Siemens")) {
		 if (AppContext.vendor.equals("Nokia") && !AppContext.model.equals("6600") && !AppContext.model.equals("5800")) {
			mode = AppContext.model.equals("6270") ? 5 : 2;
		 } else if (AppContext.vendor.equals("Motorola")) {
			mode = 5;
		 } else if (AppContext.vendor.equals("Samsung")) {
			mode = 4;
		 } else if (AppContext.vendor.equals("SonyEricsson")) {
			mode = 5;
		 } else {
			mode = AppContext.vendor.equals("Android") ? 5 : 0;
		 }
	  } else {
		 mode = 1;
	  }

	  lightMode = (byte)mode;
	  if (mode != 0 && enabled) {
		 getInstance();
	  }

   }

   public final void run() {
	  applyBacklight(true);
   }

   public final void stop() {
	  this.timer.cancel();
	  this.timer = null;
	  // A cancelled Timer cannot schedule again, so clearing instance lets a later getInstance
	  // build a fresh one.
	  instance = null;
	  applyBacklight(false);
   }

   private static void applyBacklight(boolean on) {
	  switch (lightMode) {
		 case 1:
			if (on) {
			   Light.setLightOn();
			} else {
			   Light.setLightOff();
			}
			break;
		 case 0:
		 default:
			break;
		 case 2:
			if (on) {
			   DeviceControl.setLights(0, 100);
			} else {
			   DeviceControl.setLights(0, 0);
			}
			break;
		 case 4:
			if (on) {
			   LCDLight.on(268435455);
			} else {
			   LCDLight.off();
			}
			break;
		 case 5:

			if (on) {
			   // The 2000 ms flash outlasts the 500 ms repeat, so each run renews it before it
			   // ends; 0 stops it.
			   AppContext.display.flashBacklight(2000);
			} else {
			   AppContext.display.flashBacklight(0);
			}
	  }

   }

   public static void setEnabled(boolean enb) {
	  enabled = enb;
   }
}
