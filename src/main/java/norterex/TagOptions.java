package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A tag to make; annotated when it has a message. */
public record TagOptions(@NotNull String name, @Nullable String message) {
}
