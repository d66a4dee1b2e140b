package norterex;

import java.io.File;
import java.util.Collection;
import java.util.Set;

public interface RepositoryManager {
    Set<File> getKnownWorkTrees();

    /** The repositories open in windows (SessionRepository, RepositoryHandle). */
    Collection<?> getRepositories();
}
