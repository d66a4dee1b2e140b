/*
 * Opens a JGit repository for a working tree and tells whether HEAD is detached or on a branch.
 * create opens the repository, getResult reads HEAD while the repository is open, and dispose
 * closes it. The caller owns the open repository and must call dispose when done.
 */
package norterex;

import java.io.IOException;

import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ProgressMonitor;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Reads how a working tree is checked out. The repository stays open until dispose(). */
public final class StatusCommand {
    /**
     * This repository is opened by create and stays open until dispose.
     */
    private final Repository repository;

    private StatusCommand(Repository repository) {
        this.repository = repository;
    }

    /** The monitor may be null; reading HEAD takes no time worth showing. */
    @NotNull
    public static StatusCommand create(@NotNull RepositoryLocation location, @Nullable ProgressMonitor monitor,
                                       @NotNull StatusFilterAdapter filter) throws CommandException {
        try {
            return new StatusCommand(new FileRepositoryBuilder().setWorkTree(location.getRoot())
                                             .setFS(filter.getFileSystem()).setup().build());
        }
        catch (IOException | IllegalArgumentException e) {
            // IO errors and the builder's IllegalArgumentException are both wrapped, so callers
            // handle only the checked CommandException.
            throw new CommandException(e);
        }
    }

    @NotNull
    public Result getResult() throws CommandException {
        try {
            final Ref head = repository.exactRef(Constants.HEAD);
            // A symbolic HEAD points at a branch ref, and a non-symbolic HEAD holds a commit id
            // directly, which means it is detached. A null HEAD also counts as a branch checkout.
            return new Result(head != null && !head.isSymbolic() ? CheckoutType.DETACHED_CHECKOUT : CheckoutType.BRANCH_CHECKOUT);
        }
        catch (IOException e) {
            throw new CommandException(e);
        }
    }

    public void dispose() {
        repository.close();
    }

    public record Result(@NotNull CheckoutType checkoutType) {
        @NotNull
        public CheckoutType getCheckoutType() {
            return checkoutType;
        }
    }
}
