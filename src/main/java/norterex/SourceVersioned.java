package norterex;

/** An error that names where it came from and in which build, for error reports. */
public interface SourceVersioned {
    String getSourceVersion();
}
