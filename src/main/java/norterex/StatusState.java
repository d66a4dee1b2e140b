package norterex;

import org.eclipse.jgit.lib.RepositoryState;

/** The operation in progress in a repository (merge, rebase, ...), for the status bar. */
public record StatusState(String text) {
    public static StatusState create(ClientEnvironment repository) {
        try {
            final RepositoryState state = repository.getGitRepository().getRepository().getRepositoryState();
            return new StatusState(state == RepositoryState.SAFE ? "" : state.getDescription());
        }
        catch (RuntimeException e) {
            return new StatusState("");
        }
    }
}
