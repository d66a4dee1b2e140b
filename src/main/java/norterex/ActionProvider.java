/*
 * Declares six factory methods, each returning a ProviderAction and taking the DisplayText to
 * show, a Workflow and an ErrorHandler. They differ in what the action targets: a named
 * RepositoryItem within a TargetRegistry (the two bus methods), a Target shown in a Panel (direct,
 * constant and qualified), or a ref at a commit.
 */
package norterex;

/** Makes the actions that menus offer for repositories, refs and other targets. */
public interface ActionProvider {
    ProviderAction createBusActionFor(RepositoryItem item, String name, DisplayText text, Workflow workflow,
                                      TargetRegistry registry, ErrorHandler errorHandler);

    ProviderAction createBusActionAltFor(RepositoryItem item, String name, DisplayText text, Workflow workflow,
                                         TargetRegistry registry, ErrorHandler errorHandler);

    ProviderAction createDirectActionFor(Target target, DisplayText text, Panel panel, Workflow workflow, ErrorHandler errorHandler);

    ProviderAction createConstantActionFor(Target target, String label, DisplayText text, Panel panel, Workflow workflow,
                                           ErrorHandler errorHandler);

    ProviderAction createQualifiedActionFor(Target target, String label, DisplayText text, Panel panel, Workflow workflow,
                                            ErrorHandler errorHandler);

    /**
     * The only method here that takes both a Panel and a TargetRegistry.
     */
    ProviderAction createNamedActionFor(CommitId commit, RefInfo ref, String name, DisplayText text, Panel panel,
                                        TargetRegistry registry, Workflow workflow, ErrorHandler errorHandler);
}
