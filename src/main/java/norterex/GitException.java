/*
 * A RepositoryException that carries only a message and can be caught apart.
 */
package norterex;

public class GitException extends RepositoryException {
    public GitException(String message) {
        super(message);
    }
}
