/*
 * When run, hands its stored repository target straight to the host's applyDirect and ignores the
 * other execution arguments.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class DirectTargetAction extends RegistryAction
{
    final RepositoryTarget target;
    final ActionFactory factory;

    DirectTargetAction(ActionFactory factory, TargetRegistry registry, RepositoryTarget target)
    {
        this.factory = factory;
        this.target = target;
        // The fields are set before super(registry), so they hold values even while the superclass
        // constructor runs.
        super(registry);
    }

    @Override
    protected void apply(@NotNull ExecutionEvent event, @NotNull TargetHost host, @NotNull ActionState state, @NotNull Session session, @NotNull SessionItem item, @NotNull Editor editor, @NotNull ViewPanel panel, @NotNull Form form, @NotNull ErrorHandler errorHandler)
    {
        host.applyDirect(target);
    }
}
