package norterex;

/** The notes attached to a commit. */
public final class CommitNotes {
}
