package unnamed;

/**
 * A source of the current time, in the unit its subclass gives.
 */
public abstract class TimeSource {
    /**
     * The unit and the zero point belong to the subclass, so only compare values from the same
     * source.
     */
    public abstract long currentTime();
}
