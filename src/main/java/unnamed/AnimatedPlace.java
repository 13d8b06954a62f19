/*
 * Tracks where one card is drawn and moves it between points over time. animateTo builds a pair of
 * interpolators, update advances them each frame and reports the start of a move through
 * onCardPlayed and its end through onCardCancelled on the single listener. finishMotion cuts a
 * move short while still firing those callbacks. While an interpolator exists getX and getY read
 * it; otherwise they return the resting position set by setPosition.
 */
package unnamed;

import java.util.Vector;

public final class AnimatedPlace {

    Card node;

    boolean isVisible;
    boolean isActive;
    boolean isOpened;

	static int width;
	static int height;

    int x;
    int y;

    Interpolator interpolatorX;
    Interpolator interpolatorY;

    /**
     * Receives the played and cancelled callbacks; update checks it for null before calling, and
     * finishMotion returns early without clearing the interpolators when it is null.
     */
    CardListener listener;
	/**
	 * Created on the first addListener call and emptied by PlaceContainer.resetSelection.
	 */
	Vector listeners;

    public AnimatedPlace(final Card node, final CardListener listener) {
        this.node = node;
        this.isVisible = false;
        this.isOpened = false;
        this.isActive = false;
		this.x = 0;
        this.y = 0;
        this.interpolatorX = null;
        this.interpolatorY = null;
        this.listener = listener;
    }

    public final void setPosition(final int x, final int y) {
        this.x = x;
        this.y = y;
    }

    public final void animateTo(final int _x1, final int _y1, final int _x2, final int _y2) {
        // duration in ms for a speed of 240 px per second
        final int lenPx = Utils.isqrt((_x2 - _x1) * (_x2 - _x1) + (_y2 - _y1) * (_y2 - _y1));
        // Time is distance times 1000 over 240, so a move with lenPx of 120 lasts 500 ms.
        final long duration = (lenPx * 1000) / 240;

        interpolatorX = new Interpolator();
        interpolatorX.init(0, _x1, _x2, (int)duration);
        interpolatorY = new Interpolator();
        interpolatorY.init(0, _y1, _y2, (int)duration);
    }

    public final int getX() {
		int result;
        if (interpolatorX != null) {
            result = interpolatorX.getValue();
        }
		else
			result = x;
		return result;
    }

    public final int getY() {
		int result;
        if (interpolatorY != null) {
            result = interpolatorY.getValue();
        }
		else
			result = y;
		return result;
    }

    public final void update(final long deltaTime) {
        boolean fireCardPlayed = false;
        boolean xFinished = false;
        boolean yFinished = false;

        if (interpolatorX != null) {
			boolean prevStateStarted = interpolatorX.isStarted();
            final boolean isFinished = interpolatorX.advance((int)deltaTime);
            // A move counts as played when the interpolator changes from not started to started
            // during this step.
            if (!prevStateStarted && interpolatorX.isStarted()) fireCardPlayed = true;
            // A false return from advance ends that axis, so its interpolator is dropped and getX
            // falls back to x.
            if (!isFinished) {
                interpolatorX = null;
				xFinished = true;
            }
        }

        if (interpolatorY != null) {
			boolean prevStateStarted = interpolatorY.isStarted();
            final boolean isFinished = interpolatorY.advance((int)deltaTime);
            if (!prevStateStarted && interpolatorY.isStarted()) fireCardPlayed = true;
            if (!isFinished) {
                interpolatorY = null;
                yFinished = true;
            }
        }

        // Fires at most once per step, even if both axes start together.
        if (fireCardPlayed && listener != null) listener.onCardPlayed(this);

        // Cancelled fires only when both axes end in the same step.
        if (xFinished && yFinished && (listener != null)) listener.onCardCancelled(this);
    }

    public final boolean isMoving() {
        // An axis with no interpolator counts as still.
        return (interpolatorX == null ? false : !interpolatorX.isFinished()) ||
                (interpolatorY == null ? false : !interpolatorY.isFinished());
    }

    public final void finishMotion() {
        // Without a listener the interpolators are left in place.
        if (listener == null) return;

        boolean xFinished = false;
		boolean xStarted = false;
        boolean yFinished = false;
		boolean yStarted = false;

        if (interpolatorX != null) {
            // An axis not yet finished counts as cut short, and one that has not started yet also
            // triggers the played callback.
            if (!interpolatorX.isFinished()) {
                xFinished = true;
				if (!interpolatorX.isStarted())
					xStarted = true;
            }

            // Dropping the interpolator makes the entry snap to its stored x and y.
            interpolatorX = null;
        }

        if (interpolatorY != null) {
            if (!interpolatorY.isFinished()) {
                yFinished = true;
				if (!interpolatorY.isStarted())
					yStarted = true;
            }
            interpolatorY = null;
        }

        if (xStarted || yStarted) listener.onCardPlayed(this);
        if (xFinished || yFinished) listener.onCardCancelled(this);
    }

    public final String toString() {
        return new StringBuffer().append(node.toString()).append("\nhashCode= ").append(node.hashCode()).append("\nx= ").append(x).append("\ny= ").append(y).append("\ninterpolatorX= ").append(interpolatorX).append("\ninterpolatorY= ").append(interpolatorY).append("\nisOpened= ").append(isOpened).append("\nlistener= ").append(listener).append("\nisVisible= ").append(isVisible).toString();
    }

	public final void addListener(final CardPlace listener) {
		if (listeners == null) {
			listeners = new Vector();
		}
		// Duplicates, judged by contains, are ignored.
		if (!listeners.contains(listener)) {
			listeners.addElement(listener);
		}
	}
}
