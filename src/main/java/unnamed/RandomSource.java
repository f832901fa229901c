package unnamed;

/**
 * Base of the random holders.
 */
public abstract class RandomSource {
}
