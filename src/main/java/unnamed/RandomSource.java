package unnamed;

import java.util.Random;

/**
 * The random numbers of a table's game engine.
 */
public final class RandomSource {

	private final Random random = new Random();

	/** A number from 0 to bound - 1. */
	public final int nextInt(final int bound) {
		// bound must be positive, or java.util.Random throws IllegalArgumentException.
		return random.nextInt(bound);
	}
}
