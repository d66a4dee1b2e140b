package norterex;

import org.jetbrains.annotations.NotNull;

/** The Show Changes command on a context (a window's changed files); enabled while canShowChanges holds. */
public abstract class ContextAction<T> extends MenuAction {
    private final T context;
    private boolean enabled;

    protected ContextAction(@NotNull T context) {
        super(Commands.SHOW_CHANGES.getLabel());
        this.context = context;
    }

    /** Re-evaluates the enabled state for the context as it is now. */
    public final void update() {
        enabled = canShowChanges(context);
    }

    @Override
    public boolean isEnabled() {
        update();
        return enabled;
    }

    @Override
    public void run() {
        if (isEnabled()) {
            showChanges(context);
        }
    }

    protected abstract boolean canShowChanges(@NotNull T context);

    protected abstract void showChanges(@NotNull T context);
}
