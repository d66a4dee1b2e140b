/*
 * A callback that is handed a RepositoryInfo through setRepository.
 */
package norterex;

public interface RepositorySelectionHandler {
    void setRepository(RepositoryInfo repository);
}
