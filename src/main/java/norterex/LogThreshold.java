package norterex;

/**
 * Log levels, lowest first: a message passes a threshold when its level is not below it.
 */
public enum LogThreshold {
    DEBUG, INFO, WARN, ERROR;

    public static final LogThreshold DEFAULT = INFO;
}
