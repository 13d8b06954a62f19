/*
 * Argument-less callback fired after a counter's value is set; the new value must be read back
 * from the counter.
 */
package unnamed;

public interface CounterListener {
	public void onValueChanged();
}
