package norterex;

import java.util.List;

/** The changed files a view lists (all, and those selected) and the repository they are in. */
public interface FilesContext {
    RepositoryFile getRepositoryState();

    List<FileChange> getSelectedFiles();

    List<FileChange> getAllFiles();

    /** The repository, which the diff views read and refresh from. */
    RepositoryRoot getRepositoryRoot(boolean refresh);

    ViewSource getViewSource(boolean refresh);
}
