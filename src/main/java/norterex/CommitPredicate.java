package norterex;

/** Ends a Log walk at a commit (WalkLimit), e.g. one older than a date. */
public interface CommitPredicate extends WalkLimit {
}
