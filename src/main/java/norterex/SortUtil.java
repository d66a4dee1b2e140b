/*
 * Sorts a collection into a new list and leaves the input unchanged.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class SortUtil {
    private SortUtil() {
    }

    /** A new list of the items in natural order. */
    @NotNull
    public static <T extends Comparable<? super T>> List<T> sortedList(@NotNull Collection<? extends T> items) {
        // Copying first means the caller's collection, which may be unmodifiable, is never
        // reordered.
        final List<T> list = new ArrayList<>(items);
        // The sort is stable, so equal elements keep the collection's iteration order.
        Collections.sort(list);
        return list;
    }
}
