/*
 * Thread that builds a Bootstrap from the display and log text.
 */
package unnamed;

import javax.microedition.lcdui.Display;

final class ErrorThread extends Thread {

    public final void run() {
        new Bootstrap(Display.getDisplay(AppShell.midlet), AppShell.log.toString());
    }

}
