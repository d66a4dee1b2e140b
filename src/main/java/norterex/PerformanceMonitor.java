package norterex;

/** Watches the duration of background work; its members come with the performance view. */
public interface PerformanceMonitor {
}
