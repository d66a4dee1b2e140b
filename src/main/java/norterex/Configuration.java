package norterex;

/** The git configuration a Log build may be given; the build reads the repository's own when there is none. */
public interface Configuration {
}
