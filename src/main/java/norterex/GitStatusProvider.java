package norterex;

/** Reads a repository afresh: a new root with the current status. */
@FunctionalInterface
public interface GitStatusProvider {
    GitStatusProvider RELOAD = root -> {
        try (ClientEnvironment env = new ClientEnvironment(root.getDirectory(), null)) {
            return RepositoryRoot.open(root.getDirectory(), env.getGitRepository(), env.getStatusFilter(), null);
        }
    };
    RepositoryRoot reload(RepositoryRoot root);
}
