package norterex;

/** The WorktreeState a GitRepository holds while the working tree's data directory exists. */
public final class WorktreeStateHolder extends WorktreeState {
}
