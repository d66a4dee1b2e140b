package norterex;

/**
 * How much of the environment a dump shows.
 */
public enum LogDetail {
    /** Values whose name looks like a secret are masked, as logs go into bug reports. */
    NORMAL
}
