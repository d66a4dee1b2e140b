/*
 * Receives a repository path together with head information to select.
 */
package norterex;

public interface SelectionTarget {
    void select(RepositoryPath repository, HeadInfo head);
}
