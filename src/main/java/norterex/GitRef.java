package norterex;

import org.eclipse.jgit.lib.Constants;

/** A ref by its full name (RefSpec is the one kind there is). */
public interface GitRef {
    String getName();

    /** HEAD, which names the checked-out branch, or the commit when detached. */
    boolean isSymbolic();

    /** Remote-tracking branches mirror the branches of a peer repository. */
    static boolean isPeer(GitRef ref) {
        return ref.getName().startsWith(Constants.R_REMOTES);
    }
}
