package norterex;

import org.jetbrains.annotations.NotNull;

/** A listener to the updates of one repository; it registers with the support on creation. */
public abstract class RepositoryListenerBase {
    protected RepositoryListenerBase(@NotNull Repository repository, @NotNull ListenerSupport support,
                                     @NotNull ListenerKind kind) {
        support.add(this);
    }

    public abstract void dispatch(@NotNull UpdateEvent update, @NotNull EventContext context);
}
