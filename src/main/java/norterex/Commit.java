package norterex;

import java.util.Date;
import java.util.List;

/** A commit of the Log as the commit lists read it (CommitNode). */
public interface Commit {
    CommitId getId();

    PersonInfo getAuthor();

    String getFullName();

    String getShortName();

    String getAuthorName();

    Date getAuthorDate();

    String getAuthorEmail();

    boolean isDetached();

    PendingState getPendingState();

    List getParents();

    CommitSource getSource();

    VirtualCommit getRefObject();
}
