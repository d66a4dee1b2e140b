package norterex;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The session state of each repository, by its directory. */
public class RepositoryStateStore {
    private final Map<File, RepoState> states = new ConcurrentHashMap<>();
    public RepoState getState(File repoDir) {
        return states.computeIfAbsent(FileUtils.normalize(repoDir), dir -> new RepoState());
    }
}
