/*
 * Flattens an array of lists into one new list, in array order, then element order.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

public final class ListUtil {
    public static List<Object> concat(List<?>[] lists) {
        final List<Object> all = new ArrayList<>();
        for (List<?> list : lists) {
            all.addAll(list);
        }
        return all;
    }
}
