package unnamed;

/**
 * Hears a dialog's result; it gets the dialog fragment itself.
 */
public interface DialogResultListener {
    /**
     * Typed Object, so an implementation casts it to the dialog's own class.
     */
    void onResult(Object o);
}
