package norterex;

/** ActionFactory's bus action; nothing asks for one yet, and it runs nothing. */
public final class RepositoryAction extends ProviderAction {
    public RepositoryAction(Repository repository, String name, TargetRegistry registry) {
    }

    @Override
    public void run(ErrorHandler errorHandler) {
    }
}
