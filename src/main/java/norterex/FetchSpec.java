/*
 * A fetch refspec value whose toString renders the git form, with a leading plus sign when forced.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/** A fetch refspec, "[+]source:destination". */
public record FetchSpec(@NotNull String source, @NotNull String destination, boolean force) {
    @NotNull
    public static FetchSpec create(@NotNull String source, @NotNull String destination, boolean force) {
        return new FetchSpec(source, destination, force);
    }

    @Override
    public String toString() {
        return (force ? "+" : "") + source + ":" + destination;
    }
}
