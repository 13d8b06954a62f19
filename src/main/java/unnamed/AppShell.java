/*
 * Starts and stops the MIDlet and holds the statics other classes share: the canvas, the MIDlet,
 * the log, the running flag read by RenderThread and the splash state. start2 shows GameCanvas,
 * starts RenderThread and blocks on the render lock until GameCanvas.paint ends the splash and
 * calls notifyAll; only then are resources loaded, control skins assigned and services registered.
 * The splash state is shared with paint: splashStart stays -1 until the logo is first drawn, and a
 * skip or five seconds ends it. destroy stops the render loop and the settings writer and clears
 * started, so start2 can run again.
 */
package unnamed;

import com.valvoro.client.j2me.ShellMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

/**
 * Internal class responsible for easy start/stop of MIDlet, Canvas and other components.
 */

final public class AppShell {

	static Canvas canvas;
	static ShellMIDlet midlet;

	private static boolean started = false;
	static boolean running = true;
	static Logger log;
	private static long freeMemoryAtStart;
	private static long splashStart = -1;
	private static TiledImage logo;
	private static boolean logoSkipped = false;

	public static void start2(ShellMIDlet midlet) {
		final Runtime r = Runtime.getRuntime();
		r.gc();
		freeMemoryAtStart = r.freeMemory();

		log = new ConsoleLog();

		// The memory reading and the new ConsoleLog above run on every call; a repeated call
		// returns here and does nothing else.
		if (started) {
			return;
		}

		AppShell.midlet = midlet;

		try {

			SettingsStore2.init();

			// FrameManager.init is called three times: first with no canvas, then once the canvas
			// exists, and last with image 10 once resources are loaded.
			FrameManager.init(null, AppShell.midlet, null, log, SettingsStore2
					.getStore());

			AppShell.canvas = new GameCanvas();
			AppShell.canvas.setFullScreenMode(true);

			Display.getDisplay(AppShell.midlet).setCurrent(AppShell.canvas);

			FrameManager.init(AppShell.canvas, AppShell.midlet, null, log,
					SettingsStore2.getStore());
			// The render thread must be running before the wait below, since its repaint calls run
			// GameCanvas.paint, the only shown code that calls notifyAll on the render lock.
			new RenderThread(AppConfig.threadName).start();

			// wait until the splash logo has been shown
			synchronized (FrameManager.getRenderLock()) {
				// The logo is loaded while this thread holds the lock, so paint cannot end the
				// splash and notify before this thread is waiting; wait releases the lock so paint
				// can draw the splash.
				logo = ResourceLoader.loadBootImage();
				if (logo != null) {
					FrameManager.getRenderLock().wait();
				} else {
					log.info("logoImage=NULL");
					// With no logo, splashStart 0 plus logoSkipped makes isSplashActive false at
					// once, so paint goes straight to the loading screen.
					splashStart = 0;
					logoSkipped = true;
				}
			}
			// While this load runs, started is still false, so paint shows the loading screen with
			// ResourceLoader.getProgress.
			ResourceLoader.load(midlet);
			TiledImage bgImg = ResourceLoader.getImage(3);
			Button.defaultSkin = bgImg;
			CheckBox.defaultSkin = ResourceLoader.getImage(7);

			bgImg = ResourceLoader.getImage(9);
			ValueSlider.setContext(ResourceLoader.getImage(9));

			DateField2.defaultStyle = ResourceLoader.getImage(6);
			TiledImage tbgImg = ResourceLoader.getImage(4);
			TiledImage iconImg = ResourceLoader.getImage(5);
			ComboBox.normalStyle = tbgImg;
			ComboBox.dropIcon = iconImg;

			tbgImg = ResourceLoader.getImage(11);
			TabbedPane.style = tbgImg;

			bgImg = ResourceLoader.getImage(13);
			ProgressBarItem.barFill = bgImg;

			WindowManager.setWindowFactory(new GameApp());
			FrameManager.init(AppShell.canvas, AppShell.midlet, ResourceLoader.getImage(10), log, SettingsStore2.getStore());
			FrameManager.setPointerEvents(AppShell.canvas.hasPointerEvents());
			TableManager.init(log);

			// Setting started here switches paint from the loading screen to FrameManager.render,
			// so the registrations below run while the normal UI is already drawn.
			started = true;
            NetworkManager.register();
            ServerConnection.register();
			new Bootstrap();
			AuthManager.init();
            RegistrationService.init();

			// One UpdateService instance is stored in UpdateService.instance and registered as
			// both connection and service listener.
			NetworkManager.addConnectionListener((StateListener) (UpdateService.instance = new UpdateService()));
			NetworkManager.addServiceListener((ServiceListener) UpdateService.instance);

            UserOperations.getInstance().register();
            WorldOperations.getInstance().register();

			// Holding the render lock keeps the window switch from interleaving with
			// FrameManager.update in RenderThread or with paint.
			synchronized (FrameManager.getRenderLock()) {
				WindowManager.resetToMainWindow();
			}
		} catch (Throwable t) {
			// Any failure during startup, Errors included, lands here; ErrorThread then builds a
			// Bootstrap from the display and the log's text.
			log.info("Shell initialization failed: " + t);
			t.printStackTrace();
			Thread nts = new ErrorThread();
			nts.start();
		}
	}

	/**
	 * True while splashStart is -1, before paint first draws the logo; after that it is false once
	 * skipped or after 5000 ms, e.g. splashStart 1000 and now 6000 gives false.
	 */
	static boolean isSplashActive() {
		if (splashStart < 0) {
			return true;
		}
		if (logoSkipped
				|| System.currentTimeMillis() - splashStart >= 5000L) {
			return false;
		}
		return true;
	}

	static void skipSplash() {
		logoSkipped = true;
	}

	/**
	 * Closes an open connection and pauses 100 ms, then clears running, which ends the
	 * RenderThread loop, and signals the settings writer to stop.
	 */
	public static void destroy() {
		if (NetworkManager.isConnectionOpen()) {
			try {
				NetworkManager.disconnect(true);
				Thread.sleep(100);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		running = false;
		SettingsStore2.stop();
		AppContext.shutdown();
		started = false;
		AppShell.midlet = null;
	}

	static boolean isStarted() {
		return started;
	}

	/**
	 * Only the dialog text is shortened for urls over 100 characters; the UrlLauncher keeps the
	 * full url and exitRequested and handles the answer.
	 */
	public static void showPlatformRequest(final String url,
			final boolean exitRequested) {
		final UrlLauncher launcher = new UrlLauncher(url, exitRequested);

		String message = url;
		if (url.length() > 100) {
			message = Tokenizer.truncate(url, 100);
		}

		WindowManager.createOptionDialogShort(null, "_plfrmrqstquery?\n"
				+ message, new String[] { "_yes", "_no", }, new int[] {
				0, 1 }, launcher, 0, 1, -11);
	}

	public static void exit() {
		final Thread nts = new DestroyThread();
		nts.start();
	}

	public static Logger getLog() {
		return log;
	}

	public static boolean hasPointerEvents() {
		if (canvas == null) {
			return false;
		}
		return canvas.hasPointerEvents();
	}

	/**
	 * Returns "" for a missing property or a null name (the latter also logged), so callers never
	 * get null.
	 */
	private static String getAppProperty2(String propertyName) {
		String propertyValue = null;
		if (propertyName == null) {
			log.error("getAppPropertyNicely - the propertyName parameter is null");
		} else {
			propertyValue = midlet.getAppProperty(propertyName);
		}
		if (propertyValue == null) return "";
		return propertyValue;
	}

	public static String getUserAgent() {
		StringBuffer buf = new StringBuffer();
		buf.append(AppConfig.gameName);
		buf.append('/');
		buf.append(getAppProperty2("PORTNAME"));
		return buf.toString();
	}

	public static String getVersion() {
		return getAppProperty2("MIDlet-Version");
	}

	public static String getTimestamp() {
		return getAppProperty2("TIMESTAMP");
	}

	/**
	 * Platform unset: a model from device.model or funlights.product gives "Motorola <model>" plus
	 * "//<software version>" if known, else "j2me". Platform starting "j2me" with a model: a
	 * "wtk-emulator" model is used as is; with microedition.hostname set it is "Motorola-EZX" plus
	 * "/<model>" unless the model contains "(none)"; otherwise the Motorola form. Any other
	 * platform value is returned unchanged, e.g. model "A1", version "R2" give "Motorola A1//R2".
	 */
	public static String getPlatformName() {
		final String mPlatform = System.getProperty("microedition.platform");
		String deviceModel = System.getProperty("device.model");
		final String deviceSoftwareVersion = System
				.getProperty("device.software.version");
		final String deviceHostname = System.getProperty("microedition.hostname");

		StringBuffer result = new StringBuffer(mPlatform == null ? "j2me" : mPlatform);
		if (mPlatform == null) {
			if (deviceModel == null) {
				deviceModel = System.getProperty("funlights.product");
			}
			if (deviceModel != null) {
				result = new StringBuffer();
				result.append("Motorola ");
				result.append(deviceModel);
				if (deviceSoftwareVersion != null) {
					result.append("//");
					result.append(deviceSoftwareVersion);
				}
			}
		} else {
			if (mPlatform.startsWith("j2me") && deviceModel != null) {
				if (deviceModel.startsWith("wtk-emulator")) {
					result = new StringBuffer(deviceModel);
				} else if (deviceHostname != null) {
					result = new StringBuffer();
					result.append("Motorola-EZX");

					if (deviceModel.indexOf("(none)") < 0) {
						result.append("/").append(deviceModel);
					}
				} else {
					result = new StringBuffer();
					result.append("Motorola ");
					result.append(deviceModel);
					if (deviceSoftwareVersion != null) {
						result.append("//");
						result.append(deviceSoftwareVersion);
					}
				}
			}
		}
		return result.toString();
	}

	static TiledImage getLogo() {
		return logo;
	}

	static long getSplashStart() {
		return splashStart;
	}

	static long setSplashStart(long ss) {
		splashStart = ss;
		return splashStart;
	}

	/**
	 * Always returns null; once the logo is null, paint stops calling notifyAll for the splash.
	 */
	static TiledImage clearLogo() {
		logo = null;

		return logo;
	}

}
