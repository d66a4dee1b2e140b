package norterex;

/** Whether a commit is in a remote-tracking branch already. */
public enum PushState {
    pushed, pushable, unknown
}
