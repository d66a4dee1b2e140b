package norterex;

import java.io.IOException;

import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ReflogEntry;
import org.eclipse.jgit.lib.ReflogReader;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The latest entry of HEAD's reflog, e.g. "rebase (start): checkout main". */
public record Reflog(@NotNull ReflogEntry last) {
    /** Null when HEAD has no reflog. */
    @Nullable
    public static Reflog load(@NotNull GitRepository repo) {
        try {
            final ReflogReader reader = repo.getRepository().getRefDatabase().getReflogReader(Constants.HEAD);
            final ReflogEntry last = reader != null ? reader.getLastEntry() : null;
            return last != null ? new Reflog(last) : null;
        }
        catch (IOException e) {
            throw new RepositoryException(e);
        }
    }
}
