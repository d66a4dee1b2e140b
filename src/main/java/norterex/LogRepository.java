package norterex;

import java.io.File;

/** The repository a Log window shows. */
public record LogRepository(GitRoot root) implements RepositoryHandle {
    @Override
    public File getRoot() {
        return root.getDirectory();
    }
}
