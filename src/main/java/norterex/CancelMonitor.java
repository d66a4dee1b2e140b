package norterex;

import org.jetbrains.annotations.NotNull;

/** Stops a long walk once its task is cancelled. */
public final class CancelMonitor {
    @NotNull
    private final CancelHandle handle;

    public CancelMonitor(@NotNull CancelHandle handle) {
        this.handle = handle;
    }

    /** Throws CancelledException once cancelled. */
    public void check() {
        if (handle.isCancelled()) {
            throw new CancelledException();
        }
    }
}
