/*
 * Tells every registered listener that a location's pending message changed; copy-on-write
 * tolerates registration changes while notifying.
 */
package norterex;

import java.util.concurrent.CopyOnWriteArrayList;

/** The listeners of pending commit messages. */
public class CommitListeners extends CopyOnWriteArrayList<PendingMessageListener> {
    public void fireChanged(RepoLocation location) {
        forEach(listener -> listener.pendingMessageChanged(location));
    }
}
