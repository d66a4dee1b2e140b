package norterex;

/** The environment a Log was built in. */
public record EnvironmentInfo(ClientEnvironment.Context context) {
    public static EnvironmentInfo of(ClientEnvironment.Context context) {
        return new EnvironmentInfo(context);
    }
}
