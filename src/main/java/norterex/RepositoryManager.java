package norterex;

import java.io.File;
import java.util.Set;

public interface RepositoryManager {
    Set<File> getKnownWorkTrees();
}
