/*
 * Reports an enabled flag and exposes a coroutine node list.
 */
package unnamed;

import kotlinx.coroutines.NodeList;

public interface IncompleteState {
    boolean isEnabled();

    NodeList getList();
}
