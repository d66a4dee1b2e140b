package norterex;

/** A badge shown on a node. */
public final class CommitBadge {
}
