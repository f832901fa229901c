/*
 * Coroutine context element that wraps continuations and dispatches them; Provider.INSTANCE is the
 * key that finds it in a context.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

public interface Dispatcher extends CoroutineContext.Element {
   /**
    * Always 0, as returned by initialValue.
    */
   int INITIAL = initialValue();

   static int initialValue() {
      return 0;
   }

   <T> Continuation<T> wrap(Continuation<? super T> continuation);

   void dispatch(Continuation<?> continuation);

   final class Provider implements CoroutineContext.Key<Dispatcher> {
      public static final Dispatcher.Provider INSTANCE = new Dispatcher.Provider();
   }
}
