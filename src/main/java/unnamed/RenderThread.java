/*
 * Runs the frame loop until AppShell.running is false: it aims at one frame per 30 ms, calls
 * FrameManager.update with the elapsed time under the render lock, then repaints the canvas and
 * waits for that paint.
 */
package unnamed;

final class RenderThread extends Thread {
	RenderThread(final String pName) {
		super(pName);
	}

	public final void run() {
		AppShell.running = true;

		long startProcessingTime = System.currentTimeMillis() - 30;
		while (AppShell.running) {
			try {
				long newStart = System.currentTimeMillis();

				// A clock that went backwards resets the baseline so the wait below stays in
				// range.
				if (newStart < startProcessingTime) {
					startProcessingTime = newStart - 30;
				}
				// Waits what remains of 30 ms since the last frame, but at least 10 ms; e.g. 12 ms
				// spent gives 18, 50 ms spent gives 10.
				final long diff = 30
						- (newStart - startProcessingTime);
				final long waitPeriod = Math.max(diff, 10);

				synchronized (this) {
					this.wait(waitPeriod);
				}

				newStart = System.currentTimeMillis();
				final int timeSpent = (int) (newStart - startProcessingTime);
				startProcessingTime = newStart;
				final int delta = GraphicsUtil.clampToZero(
						timeSpent, 200);

				synchronized (FrameManager.getRenderLock()) {
					FrameManager.update(delta);
				}

				AppShell.canvas.repaint();
				AppShell.canvas.serviceRepaints();
			} catch (final InterruptedException x) {
				// do nothing
			} catch (final Throwable t) {
				AppShell.getLog().error("main thread ERROR: " + t.toString());
				t.printStackTrace();
			}
		}
	}
}
