package norterex;

import java.util.HashMap;
import java.util.Map;

/** Gives each new key the next palette index. */
public final class ColorSequence {
    private final Map<Object, Integer> indexes = new HashMap<>();

    public synchronized int indexOf(Object key) {
        return indexes.computeIfAbsent(key, k -> indexes.size());
    }
}
