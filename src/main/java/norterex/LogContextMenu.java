/*
 * Builds the graph's commit menu from a Log view and the app services, with hosting extensions,
 * commands and ref actions.
 */
package norterex;

import com.miratra.norterex.Services;

/** The commit menu of a Log window's graph. */
final class LogContextMenu extends GraphContextMenu {
    LogContextMenu(GitLogView view, Services services) {
        // The controller goes in as a supplier, so it is read from the view at each call.
        super(view.logContext, new HostingExtensions(view, services.getAppContext().getSettings().getHostingSettings()),
            services.getCommandRegistry(), () -> view.viewController, services.getAppContext(),
            new RefActionFactory(view, new LogCommands(view, services)), false);
    }
}
