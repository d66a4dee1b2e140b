/*
 * Listener of PRIMARY kind for one repository that re-fires each update it receives as an event of
 * that repository, ignoring the event context.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RepositoryListener extends RepositoryListenerBase
{
    private final Repository owner;

    public RepositoryListener(Repository repository, ListenerSupport util)
    {
        super(repository, util, ListenerKind.PRIMARY);
        owner = repository;
    }

    @Override
    public void dispatch(@NotNull UpdateEvent update, @NotNull EventContext context)
    {
        RepositoryEvents.fire(owner, update);
    }
}
