package norterex;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The panels' sizes, kept while the application runs: a new window opens as the last was left. */
public final class LayoutSettings {
    private final Map<Integer, int[]> weights = new ConcurrentHashMap<>();

    public LayoutSettings getPanelSettings() {
        return this;
    }

    int[] get(int sash) {
        return weights.get(sash);
    }

    void put(int sash, int[] values) {
        weights.put(sash, values);
    }
}
