package norterex;

/**
 * An action applied by its registry's TargetHost. apply also gets the framework's event, state, session, editor,
 * view and form; plain SWT has none, so they are empty values that no action reads.
 */
public abstract class RegistryAction extends ProviderAction {
    private final TargetRegistry registry;

    protected RegistryAction(TargetRegistry registry) {
        this.registry = registry;
    }

    @Override
    public final void run(ErrorHandler errorHandler) {
        try {
            apply(new ExecutionEvent(), registry.host(), new ActionState(), new Session(), new SessionItem(), new Editor(),
                  new ViewPanel(), new Form(), errorHandler);
        }
        catch (RuntimeException e) {
            errorHandler.handle(e);
        }
    }

    protected abstract void apply(ExecutionEvent event, TargetHost host, ActionState state, Session session, SessionItem item,
                                  Editor editor, ViewPanel panel, Form form, ErrorHandler errorHandler);
}
