package norterex;

/** The persons of a commit. */
public interface CommitInfoSource {
    PersonInfo getAuthor();

    PersonInfo getCommitter();
}
