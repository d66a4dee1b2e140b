package norterex;

/** Where a task shows its progress and messages: under a title. */
public record ProgressContext(String title) {
    private static final ThreadLocal<ProgressContext> CURRENT = new ThreadLocal<>();

    /** The context of the {@link ProgressTask} running on this thread, else a top-level one. */
    public static ProgressContext current() {
        final ProgressContext context = CURRENT.get();
        return context != null ? context : new ProgressContext(ProductInfo.getDisplayName());
    }

    static void setCurrent(ProgressContext context) {
        CURRENT.set(context);
    }
}
