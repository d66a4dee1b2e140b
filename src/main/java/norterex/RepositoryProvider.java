/*
 * Gives callers a repository root and the repository files.
 */
package norterex;

public interface RepositoryProvider {
    Repository getRepositoryRoot();

    RepositoryFiles getRepositoryFiles();
}
