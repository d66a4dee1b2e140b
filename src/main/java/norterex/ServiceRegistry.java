/*
 * A process-wide singleton that maps each normalized git directory to one ServiceHandle, created
 * on first request and kept afterwards.
 */
package norterex;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

public final class ServiceRegistry {
    private static final ServiceRegistry INSTANCE = new ServiceRegistry();

    private final Map<File, ServiceHandle> handles = new ConcurrentHashMap<>();

    @NotNull
    public static ServiceRegistry getInstance() {
        return INSTANCE;
    }

    @NotNull
    public ServiceHandle getHandle(@NotNull File gitDir) {
        // computeIfAbsent creates the handle atomically, so concurrent callers for the same
        // directory get the same handle to synchronize on.
        return handles.computeIfAbsent(FileUtils.normalize(gitDir), dir -> new ServiceHandle());
    }
}
