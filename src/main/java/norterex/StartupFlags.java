package norterex;

/** Start-up questions that a managed installation may switch off in norterex.properties. */
public final class StartupFlags {
    /** Whether a start after a settings import may ask about automatic update checks. */
    public static boolean askForUpdateCheck = AppProperties.getBoolean("startup.askForUpdateCheck", true);

}
