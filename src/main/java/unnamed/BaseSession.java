package unnamed;

public abstract class BaseSession extends MainDispatcher {
   // the marker argument is ignored
   public BaseSession(ConstructorMarker marker) {
   }

   /**
    * Neither constructor does anything beyond the superclass default constructor.
    */
   public BaseSession() {
   }
}
