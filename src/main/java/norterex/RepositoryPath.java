/*
 * A RepositoryPath is a GitRoot that declares no members of its own.
 */
package norterex;

public interface RepositoryPath extends GitRoot {
}
