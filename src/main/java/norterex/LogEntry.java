package norterex;

import java.util.Date;

/** A commit of a repository as a commit list shows it. */
public interface LogEntry extends LogItem {
    /** The full and the short name. */
    Pair getNames();

    CommitId getCommitId();

    String getAuthorName();

    Date getAuthorDate();

    String getAuthorEmail();

    boolean isDetached();

    boolean isPending();

    boolean isOnlyChildOf(LogItem entry);

    RepositoryRoot getRepositoryRoot();

    CommitSource getSource();
}
