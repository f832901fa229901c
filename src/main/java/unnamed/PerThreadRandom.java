/*
 * ThreadLocal that gives each thread its own Random, created on that thread's first get.
 */
package unnamed;

import java.util.Random;

public final class PerThreadRandom extends ThreadLocal {
   public PerThreadRandom() {
   }

   @Override
   public Object initialValue() {
      return new Random();
   }
}
