package norterex;

/** The commit preferences of a window, handed to the commit dialog. */
public interface CommitSettings {
}
