package norterex;

/** The stage of an index entry; DEFAULT (0) is a path without conflict. */
public enum IndexStage {
    DEFAULT
}
