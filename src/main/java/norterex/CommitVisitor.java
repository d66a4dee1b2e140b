package norterex;

/** Receives the commits of a CommitNet walk; returning false ends the walk. */
public interface CommitVisitor {
    boolean process(WalkEntry entry, CommitNet net);
}
