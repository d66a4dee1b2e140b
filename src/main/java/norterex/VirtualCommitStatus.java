package norterex;

/** The state of the changes a virtual row stands for. */
public enum VirtualCommitStatus {
    CHANGED, CONFLICTING
}
