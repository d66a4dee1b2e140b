package norterex;

/** Who started a repository command. */
public enum Invoker {
    DEFAULT
}
