/*
 * When run, splits its stored target into container and identifier and applies them with the
 * stored name through the host.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class QualifiedTargetAction extends RegistryAction
{
    final RepositoryTarget target;
    final String name;
    final ActionFactory factory;

    QualifiedTargetAction(ActionFactory factory, TargetRegistry registry, RepositoryTarget target, String name)
    {
        this.factory = factory;
        this.target = target;
        this.name = name;
        super(registry);
    }

    @Override
    protected void apply(@NotNull ExecutionEvent event, @NotNull TargetHost host, @NotNull ActionState state, @NotNull Session session, @NotNull SessionItem item, @NotNull Editor editor, @NotNull ViewPanel panel, @NotNull Form form, @NotNull ErrorHandler errorHandler)
    {
        // The target must actually be a QualifiedTarget; otherwise the cast throws
        // ClassCastException each time the action runs.
        QualifiedTarget qualified = (QualifiedTarget)target;
        host.applyQualified(qualified.getContainer(), qualified.getIdentifier(), name);
    }
}
