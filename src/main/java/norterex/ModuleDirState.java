package norterex;

/** What the folder of a submodule holds compared with what the superproject records. */
public enum ModuleDirState {
    OK,
    MODIFIED,
    NOT_INITIALIZED,
    NO_HEAD,
    SWITCHED,
    NO_DIRECTORY,
    URL_MISMATCH,
    UNKNOWN
}
