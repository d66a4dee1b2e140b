package norterex;

import java.io.File;

/** Turns selected files into commit entries, noting files marked for removal that still exist on disk. */
public class FileCollector {
    boolean hasMarkedForRemoval;

    FileCollector(CommitController controller) {
    }

    RepoEntry collect(NodeEntry entry) {
        hasMarkedForRemoval |= entry.status() == StagedStatusType.REMOVED
                               && new File(entry.repo().getDirectory(), entry.path().getPath()).exists();
        return new RepoEntry(entry.repo(), entry.path());
    }
}
