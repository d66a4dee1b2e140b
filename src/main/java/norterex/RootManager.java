package norterex;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * The repository roots loaded in this session (RepositoryRoot snapshots); empty until the
 * repositories are loaded.
 */
public final class RootManager {
    private final List<Object> roots = new CopyOnWriteArrayList<>();

    @NotNull
    public List<?> getRoots() {
        return roots;
    }
}
