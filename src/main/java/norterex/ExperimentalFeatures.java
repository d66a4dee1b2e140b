package norterex;

/** Features still being tried out (the merge-tool command) come on with experimental.enabled=true. */
public final class ExperimentalFeatures {
    public static boolean enabled = AppProperties.getBoolean("experimental.enabled", false);

}
