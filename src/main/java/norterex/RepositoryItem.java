package norterex;

/** Something of a repository that an action can be offered for; a Repository is one. */
public interface RepositoryItem {
}
