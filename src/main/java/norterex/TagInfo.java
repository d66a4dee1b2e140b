package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.RefDatabase;
import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The tags on the HEAD commit, by short name. */
public record TagInfo(@NotNull List<String> tags) {
    /** Null when HEAD is unborn or carries no tag. */
    @Nullable
    public static TagInfo load(@NotNull GitRepository repo) {
        // When HEAD does not resolve there is nothing to compare the tags against.
        final CommitId head = repo.resolveHead();
        if (head == null) {
            return null;
        }
        try {
            final RefDatabase refs = repo.getRepository().getRefDatabase();
            final List<String> tags = new ArrayList<>();
            for (Ref ref : refs.getRefsByPrefix(Constants.R_TAGS)) {
                // Peeling resolves an annotated tag to the object it points at. A lightweight tag
                // has no peeled id, so its own object id is used.
                final Ref peeled = refs.peel(ref);
                final ObjectId id = peeled.getPeeledObjectId() != null ? peeled.getPeeledObjectId() : peeled.getObjectId();
                // Only tags whose target equals HEAD's commit id are kept. Two tags on HEAD give a
                // list of two names, in the order the ref database returns them.
                if (head.objectId().equals(id)) {
                    // Shortening turns refs/tags/v1.0 into v1.0.
                    tags.add(Repository.shortenRefName(ref.getName()));
                }
            }
            // An empty list becomes null, so callers never get a TagInfo with no tags.
            return tags.isEmpty() ? null : new TagInfo(tags);
        }
        catch (IOException e) {
            // An I/O failure while reading or peeling refs is rethrown unchecked.
            throw new RepositoryException(e);
        }
    }
}
