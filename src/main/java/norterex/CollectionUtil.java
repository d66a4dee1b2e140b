/*
 * Returns a sorted copy of a collection and leaves the input untouched.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public final class CollectionUtil {
    private CollectionUtil() {
    }

    public static <T> List<T> sorted(Collection<T> items, Comparator<? super T> order) {
        final List<T> list = new ArrayList<>(items);
        // List.sort is stable, so equal items keep the collection's iteration order.
        list.sort(order);
        return list;
    }
}
