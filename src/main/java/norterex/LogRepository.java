package norterex;

import java.io.File;

/** The repository a Log window shows. */
public record LogRepository(GitRoot root) implements RepositoryHandle, SessionRepository {
    @Override
    public File getRoot() {
        return root.getDirectory();
    }

    /** Made for the open Log windows only. */
    @Override
    public boolean isOpen() {
        return true;
    }

    @Override
    public File getDirectory() {
        return root.getDirectory();
    }
}
