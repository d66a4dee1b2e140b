/*
 * Callback for the bisect start dialog: confirm starts the bisect with bad set to true, cancel
 * with false, both on the context's dispatcher.
 */
package norterex;

class BisectStartConfirm extends ConfirmationCallback {
	final RepositoryRoot repository;
	final ViewContext context;

	BisectStartConfirm(RepositoryRoot repo, ViewContext context) {
		this.repository = repo;
		this.context = context;
	}

	@Override
	protected void confirm() {
		BisectActions.startBisect(true, this.repository, this.context.getDispatcher());
	}

	@Override
	protected void cancel() {
		BisectActions.startBisect(false, this.repository, this.context.getDispatcher());
	}
}
