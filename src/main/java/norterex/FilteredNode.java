package norterex;

import org.jetbrains.annotations.NotNull;

/** Shows a Log context only while it matches; a subclass says what matches and refreshes the context's data. */
public abstract class FilteredNode {
    @NotNull
    private final LogContext node;
    private boolean shown;

    protected FilteredNode(@NotNull LogContext node) {
        this.node = node;
    }

    protected void initialize() {
        refreshNode(node);
    }

    protected void update() {
        shown = matches(node);
    }

    public boolean isShown() {
        return shown;
    }

    protected abstract boolean matches(@NotNull LogContext node);

    protected abstract void refreshNode(@NotNull LogContext node);
}
