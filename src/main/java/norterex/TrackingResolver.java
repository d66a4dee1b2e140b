/*
 * Reads the repository's ref names once, at load, and turns each one into a RefSpec in the order
 * the ref database returns them. Later changes to the refs are not seen.
 */
package norterex;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;

/** The refs of a repository as they are now: local branches, and with all also remote branches and tags. */
public final class TrackingResolver {
    /**
     * The LinkedHashSet keeps first-seen order and drops any duplicate specs.
     */
    private final Set<RefSpec> branches = new LinkedHashSet<>();

    @NotNull
    public static TrackingResolver load(@NotNull Repository repository, boolean all) {
        final TrackingResolver resolver = new TrackingResolver();
        try {
            // With all set to true, refs/heads/, refs/remotes/ and refs/tags/ are read in one
            // call. Otherwise only refs/heads/ is read.
            for (Ref ref : all ? repository.getRefDatabase().getRefsByPrefix(Constants.R_HEADS, Constants.R_REMOTES, Constants.R_TAGS)
                               : repository.getRefDatabase().getRefsByPrefix(Constants.R_HEADS)) {
                resolver.branches.add(RefSpec.of(ref.getName()));
            }
        }
        catch (IOException e) {
            // An I/O error while reading refs becomes an unchecked RepositoryException.
            throw new RepositoryException(e);
        }
        return resolver;
    }

    @NotNull
    public Set<RefSpec> getBranches() {
        // Returns the live set itself, not a copy.
        return branches;
    }
}
