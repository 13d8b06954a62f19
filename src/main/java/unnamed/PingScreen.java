/*
 * Measures connection latency. The constructor registers this screen as the pong listener and
 * starts a PingThread that runs runPings. runPings sends up to ten numbered pings and waits on
 * lock after each one. onPong computes the round trip, updates min, max and total or counts a
 * loss, wakes the sender for an answered ping, and appends a result line, plus summary lines after
 * the tenth. Closing sets stopped, wakes the sender and removes the listener.
 */
package unnamed;

	public final class PingScreen extends ListWindow implements PongListener {
	/**
	 * Static, so ping numbers keep rising across PingScreen instances; onPong compares replies
	 * against it.
	 */
	private static int pingCounter = 0;
	private boolean stopped;

	private int pingNumber;
	private long minPing;
	private long maxPing;
	private long totalPing;
	private byte lostCount;

	/**
	 * Set by runPings just before each send and read by onPong to compute roundTrip.
	 */
	private long sentTime;
	private long roundTrip = 0L;
	private Object lock = new Object();

	private DividedColumn resultList = new DividedColumn();
	
	public PingScreen() {
		resultList.setBounds(10, UiSettings.getPlatformFlags(), 5, 0);
		
		ScreenFactory.getRoomSlot(-14);
		createLabeledWindow(resultList, "_checkcon", 335, -14, true);
		setupListeners();
		
		NetworkManager.setPongListener(this);
		
		final Thread pingThread = new PingThread(this);
		pingThread.start();
	}

	void runPings() {
		pingNumber = 1;
		// The minimum starts at the 30-second reply timeout, so any answered ping replaces it.
		minPing = 30000L;
		maxPing = 0L;
		totalPing = 0L;
		lostCount = 0;

		int i = 0;
		stopped = false;
		while (i < 10 && !stopped) {
			sentTime = System.currentTimeMillis();
			NetworkManager.sendPing(pingCounter++);
			i++;

			synchronized (lock) {
				try {
					// Waits up to 30 seconds for onPong's notify; after a timeout the loop still
					// moves on to the next ping.
					lock.wait(30000L);
				} catch (final InterruptedException iex) {
				}
			}

			// keep at least one second between pings
			final long remaining = 1000L - roundTrip;
			// For example, a 300 ms round trip gives a further 700 ms wait, and a round trip of
			// 1000 ms or more gives no wait.
			if (remaining > 0L) {
				synchronized (lock) {
					try {
						lock.wait(remaining);
					} catch (final InterruptedException iex) {
					}
				}
			}

			// Reset so that a round with no answered pong waits the full second.
			roundTrip = 0L;
		}
	}

	protected final void onSelect(final int selectedId) {
	}

	public final void onChildEvent(final int event, final Component child, final Component container) {
		AppShell.getLog().debug(new StringBuffer().append("onAction(").append(event).append(")").toString());
		switch (event) {
			case 8:
				hasFlag(0);
				break;
			default:
				break;
		}
	}

	/**
	 * Sets stopped first, so the loop ends after the wake-up and later pongs add no rows.
	 */
	protected final void onClosed() {
		AppShell.getLog().debug("pingServerScreen -> onDestroy()");
		stopped = true;
		try {
			synchronized (lock) {
				lock.notifyAll();
			}
		} catch (final Exception ignore) {
		}

		NetworkManager.clearPongListener();
	}

	public final void onPong(final int value) {
		roundTrip = System.currentTimeMillis() - sentTime;
		
		String line;
		// a pong for an earlier ping means that ping was lost
		if (value < pingCounter - 1) {
			line = "_ping #" + pingNumber + ": _lost";
			// The lost branch does not notify lock, so the sender keeps waiting for its current
			// ping or for the timeout.
			pingNumber++;
			lostCount++;
		} else {
			line = "_ping #" + pingNumber + ": " + roundTrip + "_ms";
			pingNumber++;
			totalPing += roundTrip;
			if (roundTrip < minPing) {
				minPing = roundTrip;
			}

			if (roundTrip > maxPing) {
				maxPing = roundTrip;
			}

			synchronized (lock) {
				lock.notifyAll();
			}
		}

		if (!stopped) {
			synchronized (FrameManager.getRenderLock()) {
				resultList.addItem(new LabelItem(line));
				// pingNumber has already been incremented, so this is true right after the tenth
				// result, whether answered or lost.
				if (pingNumber - 1 == 10) {
					resultList.addItem(new LabelItem("---------------"));
					resultList.addItem(new LabelItem("_pingmin: " + minPing + "_ms"));
					resultList.addItem(new LabelItem("_pingmax: " + maxPing + "_ms"));
					// The average divides by the answered count; for example, a total of 1500 ms
					// with 2 lost gives 1500 / 8 = 187 ms.
					resultList.addItem(new LabelItem("_pingaver: " + totalPing / (10 - lostCount) + "_ms"));
					resultList.addItem(new LabelItem("_pinglost: " + lostCount));
				}
			}
		}
	}
}
