package norterex;

import org.jetbrains.annotations.NotNull;

/** The changes in a repository's index and working tree when the Log was built. */
public record WorkTreeState(@NotNull StatusFiles details) {
    @NotNull
    public StatusFiles getDetails() {
        return details;
    }
}
