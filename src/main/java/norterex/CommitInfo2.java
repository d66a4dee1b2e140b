package norterex;

/** A commit as a list row shows it: the message's first line, and the whole message. */
public interface CommitInfo2 {
    String getSubject();

    String getFullMessage();
}
