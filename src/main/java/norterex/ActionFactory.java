/*
 * Builds the concrete ProviderAction objects for repository targets, commit references and
 * repositories. It implements ActionProvider by casting the generic Target, Panel and
 * RepositoryItem arguments to repository-specific types and forwarding them to typed creator
 * methods. Each created action captures only the target data it needs plus a registry; the display
 * text, panel, workflow and error handler arguments are accepted but never passed on. Target
 * actions also receive this factory, while the commit action receives the linker.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ActionFactory implements ActionProvider
{
    /**
     * Registry handed to the constant, qualified and direct target actions; the commit and bus
     * creators instead use the registry passed in on each call.
     */
    private final TargetRegistry registry;
    private final ActionLinker linker;

    public ActionFactory(TargetRegistry registry, ActionLinker linker)
    {
        this.registry = registry;
        this.linker = linker;
    }

    /**
     * The registry parameter shadows the field of the same name, so the action is built with the
     * caller's registry; it pairs that with the linker field rather than with this factory.
     */
    public ProviderAction createNamedAction(@NotNull CommitId commitId, @NotNull RefInfo ref, @NotNull String name, @NotNull DisplayText text, @NotNull RepositoryPanel panel, @NotNull TargetRegistry registry, @NotNull Workflow workflow, @NotNull ErrorHandler errorHandler)
    {
        return new CommitRefAction(linker, registry, commitId, ref, name);
    }

    public ProviderAction createConstantAction(@NotNull RepositoryTarget target, @NotNull String label, @NotNull DisplayText text, @NotNull RepositoryPanel panel, @NotNull Workflow workflow, @NotNull ErrorHandler errorHandler)
    {
        return new ConstantTargetAction(this, registry, target, label);
    }

    public ProviderAction createQualifiedAction(@NotNull RepositoryTarget target, @NotNull String name, @NotNull DisplayText text, @NotNull RepositoryPanel panel, @NotNull Workflow workflow, @NotNull ErrorHandler errorHandler)
    {
        return new QualifiedTargetAction(this, registry, target, name);
    }

    public ProviderAction createDirectAction(@NotNull RepositoryTarget target, @NotNull DisplayText text, @NotNull RepositoryPanel panel, @NotNull Workflow workflow, @NotNull ErrorHandler errorHandler)
    {
        return new DirectTargetAction(this, registry, target);
    }

    /**
     * The name may be null and is handed to RepositoryAction as given.
     */
    public ProviderAction createBusAction(@NotNull Repository repository, @Nullable String name, @NotNull DisplayText text, @NotNull Workflow workflow, @NotNull TargetRegistry registry, @NotNull ErrorHandler errorHandler)
    {
        return new RepositoryAction(repository, name, registry);
    }

    public ProviderAction createBusActionAlt(@NotNull Repository repository, @Nullable String name, @NotNull DisplayText text, @NotNull Workflow workflow, @NotNull TargetRegistry registry, @NotNull ErrorHandler errorHandler)
    {
        return new RepositoryAction(repository, name, registry);
    }

    // The interface variants delegate to the typed variants (the bus ones crosswise: both build the same action).
    @Override
    public ProviderAction createBusActionFor(@NotNull RepositoryItem item, @Nullable String name,
                                  @NotNull DisplayText text, @NotNull Workflow workflow,
                                  @NotNull TargetRegistry registry, @NotNull ErrorHandler errorHandler)
    {
        // The cast assumes the item is a Repository; any other RepositoryItem implementation
        // throws ClassCastException here.
        return createBusActionAlt((Repository) item, name, text, workflow, registry, errorHandler);
    }

    @Override
    public ProviderAction createBusActionAltFor(@NotNull RepositoryItem item, @Nullable String name,
                                     @NotNull DisplayText text, @NotNull Workflow workflow,
                                     @NotNull TargetRegistry registry, @NotNull ErrorHandler errorHandler)
    {
        return createBusAction((Repository) item, name, text, workflow, registry, errorHandler);
    }

    @Override
    public ProviderAction createDirectActionFor(@NotNull Target target, @NotNull DisplayText text, @NotNull Panel panel, @NotNull Workflow workflow, @NotNull ErrorHandler errorHandler)
    {
        // The target must be a RepositoryTarget and the panel a RepositoryPanel, or the casts
        // throw ClassCastException before any action is built; the same holds for the constant and
        // qualified variants below.
        return createDirectAction((RepositoryTarget) target, text, (RepositoryPanel) panel, workflow, errorHandler);
    }

    @Override
    public ProviderAction createConstantActionFor(@NotNull Target target, @NotNull String label, @NotNull DisplayText text, @NotNull Panel panel, @NotNull Workflow workflow, @NotNull ErrorHandler errorHandler)
    {
        return createConstantAction((RepositoryTarget) target, label, text, (RepositoryPanel) panel, workflow, errorHandler);
    }

    @Override
    public ProviderAction createQualifiedActionFor(@NotNull Target target, @NotNull String label, @NotNull DisplayText text, @NotNull Panel panel, @NotNull Workflow workflow, @NotNull ErrorHandler errorHandler)
    {
        return createQualifiedAction((RepositoryTarget) target, label, text, (RepositoryPanel) panel, workflow, errorHandler);
    }

    @Override
    public ProviderAction createNamedActionFor(@NotNull CommitId commit, @NotNull RefInfo ref, @NotNull String name, @NotNull DisplayText text, @NotNull Panel panel, @NotNull TargetRegistry registry, @NotNull Workflow workflow, @NotNull ErrorHandler errorHandler)
    {
        // Only the panel is cast here; commit, ref and registry already have the types that
        // createNamedAction expects.
        return createNamedAction(commit, ref, name, text, (RepositoryPanel) panel, registry, workflow, errorHandler);
    }
}
