package norterex;

/** The stash entry a node stands for. */
public final class StashInfo {
}
