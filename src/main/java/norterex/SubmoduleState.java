package norterex;

/** The state of a submodule as git's submodule status tells it. */
public enum SubmoduleState {
    OK,
    URL_MISMATCH,
    SWITCHED,
    NOT_INITIALIZED,
    NO_HEAD,
    UNKNOWN
}
