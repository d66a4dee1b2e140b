package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Collections2 {
    private Collections2() {
    }

    /** A copy, so the source may change while the copy is iterated. */
    @NotNull
    public static <T> List<T> toList(@NotNull Collection<T> items) {
        return new ArrayList<>(items);
    }

    @Nullable
    public static <T> T firstOrNull(@NotNull List<T> items) {
        return items.isEmpty() ? null : items.get(0);
    }
}
