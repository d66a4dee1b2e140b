package norterex;

/** The persons of a commit: getCommitInfo the author, getSyncInfo the committer. */
public interface CommitInfoSource {
    PersonInfo getCommitInfo();

    PersonInfo getSyncInfo();
}
