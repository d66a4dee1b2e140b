package norterex;

/** A repository open in the application; the owner of its listeners and events. */
public interface Repository extends RepositoryItem {
}
