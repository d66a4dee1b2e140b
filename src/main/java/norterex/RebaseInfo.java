package norterex;

import org.jetbrains.annotations.Nullable;

/** A rebase in progress, with the message of the commit it stopped at (null if unknown). */
public record RebaseInfo(@Nullable String message) {
    @Nullable
    public String getMessage() {
        return message;
    }
}
