/*
 * Singleton time source reading System.nanoTime(), so values are in nanoseconds.
 */
package unnamed;

public final class NanoClock extends TimeSource {
   public static final NanoClock INSTANCE = new NanoClock();

   @Override
   public long currentTime() {
      return System.nanoTime();
   }
}
