package norterex;

/** How a repository command runs. */
public enum ExecutionMode {
    DEFAULT
}
