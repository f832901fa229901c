package unnamed;

/**
 * Reports whether this state is enabled and gives its NodeList.
 */
public interface IncompleteState {
    boolean isEnabled();

    NodeList getList();
}
