package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class BaseSession extends MainDispatcher {
   // the marker argument is ignored
   public BaseSession(DefaultConstructorMarker marker) {
   }

   /**
    * Neither constructor does anything beyond the superclass default constructor.
    */
   public BaseSession() {
   }
}
