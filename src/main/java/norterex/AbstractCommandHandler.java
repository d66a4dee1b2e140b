package norterex;

import org.jetbrains.annotations.NotNull;

/** A command over a context: whether it may run now (recomputed by update()), and running it. */
abstract class AbstractCommandHandler<T> {
    private final T context;
    private boolean enabled;

    protected AbstractCommandHandler(@NotNull T context) {
        this.context = context;
    }

    /** Computes the first enabled state; a subclass calls it once it is constructed. */
    protected final void initialize() {
        update();
    }

    /** Recomputes the enabled state, e.g. after the selection changed. */
    final void update() {
        enabled = isActionEnabled(context) && isLogEnabled(context);
    }

    final boolean isEnabled() {
        return enabled;
    }

    /** Runs the command if it is enabled for the context as it is now. */
    final void execute() {
        update();
        if (enabled) {
            executeLog(context);
        }
    }

    protected abstract boolean isActionEnabled(@NotNull T context);

    /** A further condition a subclass may set; none by default. */
    protected boolean isLogEnabled(@NotNull T context) {
        return true;
    }

    protected abstract void executeLog(@NotNull T context);
}
