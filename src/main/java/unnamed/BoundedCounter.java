/*
 * Holds an int kept between minValue and maxValue by passing every write through
 * GraphicsUtil.clamp in setValue, which then notifies the one registered listener. increment and
 * decrement move by step. The constructor turns wrapping on and no setter changes it, so running
 * past one bound jumps to the other.
 */
package unnamed;

public final class BoundedCounter implements Counter {
	private int value;
	private int minValue;
	private int maxValue;
	private int step = 1;
	private boolean wrapping;
	private CounterListener listener;
	public BoundedCounter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.step = 1;
		this.wrapping = true;
		// Runs before any listener can be set, so creating a counter sends no notification.
		setValue(minValue);
	}
	public final int getValue() {
		return value;
	}
	public final void setValue(int value) {
		this.value = GraphicsUtil.clamp(value, minValue, maxValue);
		if (listener != null) {
			listener.onValueChanged();
		}
	}
	public final int getMinValue() {
		return minValue;
	}
	public final int getMaxValue() {
		return maxValue;
	}
	public final int getStep() {
		return step;
	}
	public final void setStep(int step) {
		this.step = step;
	}
	public final boolean isWrapping() {
		return wrapping;
	}
	/**
	 * Adds step, jumps to minValue on overshoot, then calls setValue so the listener fires once;
	 * e.g. min 0, max 9, step 3, value 8 gives 11 and becomes 0, not 2.
	 */
	public final int increment() {
		value += step;
		if (wrapping) {
			if (value > maxValue) {
				value = minValue;
			}
			setValue(value);
		} else {
			setValue(GraphicsUtil.clamp(value, minValue, maxValue));
		}
		return value;
	}
	/**
	 * Mirror of increment: going below minValue lands exactly on maxValue, whatever the overshoot
	 * was.
	 */
	public final int decrement() {
		value -= step;
		if (wrapping) {
			if (value < minValue) {
				value = maxValue;
			}
			setValue(value);
		} else {
			setValue(GraphicsUtil.clamp(value, minValue, maxValue));
		}
		return value;
	}
	public final void setListener(CounterListener listener) {
		this.listener = listener;
	}
}
