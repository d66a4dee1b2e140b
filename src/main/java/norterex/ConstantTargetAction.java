/*
 * When run, applies a fixed repository target together with a stored label through the host passed
 * to apply, ignoring all other execution context.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ConstantTargetAction extends RegistryAction
{
    final RepositoryTarget target;
    final String label;
    final ActionFactory factory;

    ConstantTargetAction(ActionFactory factory, TargetRegistry registry, RepositoryTarget target, String label)
    {
        this.factory = factory;
        this.target = target;
        this.label = label;
        // The fields are assigned before the superclass constructor runs, so they already hold
        // values if that constructor reaches overridden code.
        super(registry);
    }

    @Override
    protected void apply(@NotNull ExecutionEvent event, @NotNull TargetHost host, @NotNull ActionState state, @NotNull Session session, @NotNull SessionItem item, @NotNull Editor editor, @NotNull ViewPanel panel, @NotNull Form form, @NotNull ErrorHandler errorHandler)
    {
        host.applyLabeled(target, label);
    }
}
