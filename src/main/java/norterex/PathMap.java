package norterex;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Values by repository path; if asked, each folder above a path maps to the path's value too. */
public final class PathMap {
    private final Map<RepoPath, Object> map = new HashMap<>();
    private final boolean recordParents;

    public PathMap(boolean recordParents) {
        this.recordParents = recordParents;
    }

    /** A folder keeps the value of the first path put below it. */
    public void put(@NotNull RepoPath path, @NotNull Object value) {
        map.put(path, value);
        for (RepoPath parent = path.getParent(); recordParents && !parent.isEmpty(); parent = parent.getParent()) {
            map.putIfAbsent(parent, value);
        }
    }

    @Nullable
    public Object get(@NotNull RepoPath path) {
        return map.get(path);
    }

    public boolean contains(@NotNull RepoPath path) {
        return map.containsKey(path);
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    @NotNull
    public Set<RepoPath> getKeys() {
        return map.keySet();
    }

    @NotNull
    @SuppressWarnings("rawtypes")
    public Collection getValues() {
        return map.values();
    }
}
