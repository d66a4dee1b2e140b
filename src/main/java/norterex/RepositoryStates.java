package norterex;

/** The last known state of each registered repository, kept for this session. */
public final class RepositoryStates extends RepositoryStateStore {
}
