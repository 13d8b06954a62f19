/*
 * Full-screen canvas that passes key and pointer input to FrameManager and paints one of three
 * screens under the render lock: the splash logo, a loading bar while AppShell is not started, or
 * FrameManager.render. paint also ends the splash by clearing the logo and waking AppShell.start2,
 * and a fire key or pointer press during the splash cuts it short.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class GameCanvas extends Canvas {

	GameCanvas() {
		super();

	}

	/**
	 * Digits, '*', '#', -8 and the soft keys -6 and -7 keep their raw codes; any other code
	 * becomes its game action when the platform reports one, so handlers see e.g. Canvas.FIRE (8)
	 * instead of a device code.
	 */
	private final int mapKey(int keyCode) {
		switch (keyCode) {
		case -8:
		case '0':
		case '1':
		case '2':
		case '3':
		case '4':
		case '5':
		case '6':
		case '7':
		case '8':
		case '9':
		case '*':
		case '#':
			break;

		default:
			if (keyCode == -6 || keyCode == -7) {
				break; // soft keys keep their raw codes
			}
			final int gameAction = super.getGameAction(keyCode);
			if (gameAction != 0) {
				keyCode = gameAction;
			}
		}
		return keyCode;
	}

	protected final void keyPressed(int keyCode) {
		keyCode = mapKey(keyCode);
		if (AppShell.isSplashActive()) {
			// After mapping, 8 is Canvas.FIRE; it skips the splash and the press is still passed
			// on to FrameManager.
			if (keyCode == 8) {
				AppShell.skipSplash();
			}
		}
		FrameManager.startKeyRepeat(keyCode);
	}

	protected final void keyReleased(int keyCode) {
		keyCode = mapKey(keyCode);
		FrameManager.stopKeyRepeat(keyCode);
	}

	/**
	 * Platform repeat events are ignored; press and release go to FrameManager.startKeyRepeat and
	 * stopKeyRepeat instead.
	 */
	protected final void keyRepeated(int keyCode) {
	}

	protected final void pointerPressed(int x, int y) {
		// Errors are logged rather than thrown back to the platform's event caller; release and
		// drag do the same.
		try {
			if (AppShell.isSplashActive()) {	
				FrameManager.vibrate2();
				AppShell.skipSplash();
			}

			FrameManager.pointerPressed(x, y);
		} catch (Throwable t) {
			AppShell.getLog().error("pointerPressed ERROR: " + t.toString());
			t.printStackTrace();
		}
	}

	protected final void pointerReleased(int x, int y) {
		try {
			FrameManager.pointerReleased(x, y);
		} catch (Throwable t) {
			AppShell.getLog().error("pointerReleased ERROR: " + t.toString());
			t.printStackTrace();
		}
	}

	protected final void pointerDragged(int x, int y) {
		try {
			FrameManager.pointerDragged(x, y);
		} catch (Throwable t) {
			AppShell.getLog().error("pointerDragged ERROR: " + t.toString());
			t.printStackTrace();
		}
	}

	protected final void sizeChanged(int w, int h) {
		FrameManager.getLogger().info("sizeChanged() received");
		FrameManager.getLogger().info(
				"sizeChanged() requesting full repaint of the screen");
		FrameManager.requestFullRepaint();
	}

	protected final void showNotify() {
		FrameManager.getLogger().info("showNotify() received");
		FrameManager.getLogger().info(
				"showNotify() requesting full repaint of the screen");
		FrameManager.requestFullRepaint();
	}

	protected final void hideNotify() {
		FrameManager.getLogger().info("hideNotify() received");
	}

	protected final void paint(Graphics g) {

		synchronized (FrameManager.getRenderLock()) {
			try {
				// The clip and all coordinates below assume a 240 by 320 screen whatever the
				// canvas size.
				g.setClip(0, 0, 240, 320);
				if (AppShell.isSplashActive()) {
					GraphicsUtil.fillAlphaRect(g, 0, 0,
							240, 320,
							0xE77817);
					if (AppShell.getLogo() != null) {
						// The splash clock starts on the first frame that actually draws the logo,
						// not when the logo was loaded.
						if (AppShell.getSplashStart() < 0) {
							AppShell
									.setSplashStart(System.currentTimeMillis());
						}
						AppShell.getLogo().drawCentered(g,
								160);
					}
				} else {
					if (AppShell.getLogo() != null) {
						// The nested lock is reentrant; notifyAll wakes AppShell.start2, which
						// waits on this lock for the splash to end.
						synchronized (FrameManager.getRenderLock()) {
							AppShell.clearLogo();
							FrameManager.getRenderLock().notifyAll();
						}
					}

					if (AppShell.isStarted()) {

						FrameManager.render(g);

						g.setClip(0, 0, 240,
								320);
					} else {
						// loading screen with progress bar
						GraphicsUtil.fillAlphaRect(g, 0, 0,
								240,
								320,
								0);

						TiledImage backImg;
						backImg = ResourceLoader.getImage(2);
						if (backImg != null) {
							backImg.drawCentered(g, 106);
						}
						g.setColor(0xFFFFFF);
						SystemFont.getMediumFont().drawString(g,
								120, 213,
								Graphics.HCENTER | Graphics.BASELINE, "Loading...");

						int pr = ResourceLoader.getProgress();

						int y = 213 + g.getFont().getHeight();
						GraphicsUtil.drawFramedRect(g, 10, y, 240 - 20, 10, 0,
								0xFFFFFF);
						// The bar's inner width is 216 pixels, so progress pr fills pr*216/100 of
						// it; e.g. 50 fills 108 pixels.
						GraphicsUtil.fillAlphaRect(g, 12, y + 2,
								pr * (240 - 20 - 4) / 100, 10 - 4,
								0xFF8000);
					}

				}
			} catch (Throwable t) {
				AppShell.getLog().error("paint ERROR: " + t.toString());
				t.printStackTrace();
			}
		}
	}

}
