/*
 * Keeps the display, vendor, model and volume as static state that other classes read. init sets
 * them, loads the sounds and sets up the backlight, and shutdown stops the backlight timer.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Display;

public final class AppContext {
   public static Display display = null;
   public static int volume;
   public static String vendor;
   public static String model;

   public static void init(Display display, String vendor, String model, DataInputStream sndDis, int sndCount) {
	  AppContext.display = display;
	  AppContext.vendor = vendor;
	  AppContext.model = model;
	  // Volume is set before loadSounds because each player's level is taken from it, and vendor
	  // and model are set before BacklightTimer.init reads them.
	  volume = 100;
	  SoundLoader.loadSounds(sndDis, sndCount);
	  BacklightTimer.init();
   }

   public static void shutdown() {
	  if (BacklightTimer.getInstance() != null) {
		 BacklightTimer.getInstance().stop();
	  }

   }

}
