package norterex;

/** A named action (PullRequestActionNames) for a ref at a commit; its linker takes it where the name leads. */
public final class CommitRefAction extends ProviderAction {
    private final ActionLinker linker;
    private final CommitId commit;
    private final RefInfo ref;
    private final String name;

    /** No registry is used: named actions go to a hosting provider, not to the registry's host. */
    public CommitRefAction(ActionLinker linker, TargetRegistry registry, CommitId commit, RefInfo ref, String name) {
        this.linker = linker;
        this.commit = commit;
        this.ref = ref;
        this.name = name;
    }

    @Override
    public void run(ErrorHandler errorHandler) {
        try {
            linker.run(name, commit, ref);
        }
        catch (RuntimeException e) {
            errorHandler.handle(e);
        }
    }
}
