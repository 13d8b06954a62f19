/*
 * Contract for a stepped integer counter with min and max bounds, a wrapping flag and a single
 * change listener, as implemented by BoundedCounter.
 */
package unnamed;

public interface Counter {
	public int getValue();
	public void setValue(int value);
	public int getMinValue();
	public int getMaxValue();
	public int getStep();
	public void setStep(int step);
	public boolean isWrapping();
	public int increment();
	public int decrement();
	public void setListener(CounterListener listener);
}
