/*
 * Static entry points for git bisect: each action wraps a bisect command and runs it on the
 * context's dispatcher with a short description. Bisect state is read only when the repository's
 * mode is BISECTING.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BisectActions {
	public static boolean isBisecting(@Nullable RepositoryRoot repo) {
		return repo != null && repo.getRepoType() == RepositoryMode.BISECTING;
	}

	/**
	 * Confirming the dialog starts the bisect with a bad HEAD; cancelling also starts a bisect,
	 * with bad set to false. Both paths go through BisectStartConfirm to startBisect.
	 */
	public static void askStartBisect(@NotNull RepositoryRoot repo, ViewContext context) {
		(new ConfirmationDialog("sgBisectStartConfirm", "Start Bisect", "Should the bisect be started with a bad commit?", "You need to mark 1 commit as good and 1 commit as bad before Git can start the binary search.", "Start Bisect with Bad HEAD", "Start Bisect", true, false, context.getWindow()))
					.show(new BisectStartConfirm(repo, context));
	}

	@Nullable
	public static BisectRange getBisectCommit(@Nullable RepositoryRoot repo) {
		// Null when repo is null or not bisecting; otherwise whatever BisectRange.load reads from
		// the repository directory.
		return repo != null && repo.getRepoType() == RepositoryMode.BISECTING ? BisectRange.load(repo.getDirectory()) : null;
	}

	public static void markGood(@Nullable CommitId commit, @NotNull RepositoryRoot repo,
								ViewContext context) {
		context.getDispatcher().run(new BisectGoodCommand(repo, commit), new CommandDescription("Bisect good"));
	}

	public static void markBad(@Nullable CommitId commit, @NotNull RepositoryRoot repo,
							   ViewContext context) {
		context.getDispatcher().run(new BisectBadCommand(repo, commit), new CommandDescription("Bisect bad"));
	}

	public static void resetBisect(@NotNull RepositoryRoot repo, ViewContext context) {
		context.getDispatcher().run(new BisectResetCommand(repo), new CommandDescription("Bisect reset"));
	}

	static void startBisect(boolean bad, RepositoryRef repo, CommandQueue dispatcher) {
		dispatcher.run(new BisectStartCommand(repo, bad), new CommandDescription("Start bisect"));
	}

}
