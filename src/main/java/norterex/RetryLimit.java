package norterex;

/** How often a log walk may be retried. */
public interface RetryLimit {
}
