package norterex;

/** How commits are walked. */
public enum WalkMode {
    DEFAULT
}
