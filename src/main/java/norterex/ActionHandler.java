package norterex;

import java.util.Set;

/** Performs the review actions of the keys it supports (a hosting provider's). */
public interface ActionHandler<T> {
    Set getSupportedKeys();

    ActionResult runAction(T factory, ReviewRequest request, ReviewSettings settings, TaskProgress progress,
                           CommandMonitor commandMonitor) throws RepositoryException;
}
