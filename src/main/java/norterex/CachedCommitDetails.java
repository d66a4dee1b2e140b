package norterex;

import org.eclipse.jgit.revwalk.RevCommit;

/** The details of a commit the CommitStore kept. */
public class CachedCommitDetails extends ParsedCommitDetails {
    public CachedCommitDetails(RevCommit commit) {
        super(commit, null, null, null);
    }
}
