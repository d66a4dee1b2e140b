package norterex;

import org.jetbrains.annotations.NotNull;

/** A filter of a Log context: a subclass says what matches and refreshes the context's data. */
public abstract class FilteredNode {
    @NotNull
    private final LogContext node;

    protected FilteredNode(@NotNull LogContext node) {
        this.node = node;
    }

    protected void initialize() {
        refreshNode(node);
    }

    protected void update() {
    }

    protected abstract boolean matches(@NotNull LogContext node);

    protected abstract void refreshNode(@NotNull LogContext node);
}
