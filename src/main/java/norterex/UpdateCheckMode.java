package norterex;

/** UNDECIDED until the user (or a non-commercial licence) chooses. */
public enum UpdateCheckMode {
    AUTOMATIC, MANUAL, UNDECIDED
}
