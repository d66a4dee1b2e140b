package norterex;

/** One per git directory (ServiceRegistry); code writing to that directory synchronizes on it. */
public final class ServiceHandle {
}
