package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A remote by its name; equal when the names are. */
public record Remote(@NotNull String name) implements RemoteId {
    @NotNull
    @Override
    public String getName() {
        return name;
    }

    public static boolean isSame(@Nullable Remote a, @Nullable Remote b) {
        return Objects.equals(a, b);
    }
}
