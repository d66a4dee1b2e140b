package norterex;

/**
 * Both outcomes start a bisect; only the bad flag differs.
 */
class BisectStartConfirm extends ConfirmationCallback {
	final RepositoryRoot bisect;
	final ViewContext context;

	BisectStartConfirm(RepositoryRoot repo, ViewContext context) {
		this.bisect = repo;
		this.context = context;
	}

	@Override
	protected void confirm() {
		BisectActions.startBisect(true, this.bisect, this.context.getDispatcher());
	}

	@Override
	protected void cancel() {
		BisectActions.startBisect(false, this.bisect, this.context.getDispatcher());
	}
}
