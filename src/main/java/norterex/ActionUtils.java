package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** What the Log command asks of a selection, and opening the Log window it asks for. */
final class ActionUtils {
    private ActionUtils() {
    }

    /** A root selection can show the Log of the root's node. */
    static boolean canShowLog(@NotNull SelectionState state) {
        return state.rootNode() != null;
    }

    /** The root alone: with other nodes selected besides it, which one is meant is not clear. */
    static boolean isEnabled(@NotNull SelectionState state) {
        return state.size() == 1;
    }

    /** Log windows load the whole history: no target is limited yet. */
    @Nullable
    static Integer getCommitLimit(@NotNull LogTarget target, @NotNull ChangesPanel source) {
        return null;
    }

    static void showLog(@NotNull LogTarget target, @Nullable Integer limit, @Nullable CommitId start, @NotNull Refresher windows,
                        @NotNull ErrorHandler handler) {
        try {
            windows.open(target, start);
        }
        catch (RuntimeException e) {
            handler.handle(e);
        }
    }
}
