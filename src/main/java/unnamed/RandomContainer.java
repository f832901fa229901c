/*
 * Random source holding a per-thread Random holder.
 */
package unnamed;

public final class RandomContainer extends RandomSource {
    public final PerThreadRandom randomHolder = new PerThreadRandom();
    
    public RandomContainer()
    {
    }
}
