package norterex;

/** What a log walk knows of rewritten commits (CommitRewriteMap). */
public interface CommitRewriteView {
}
