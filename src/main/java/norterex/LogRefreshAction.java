/*
 * A refresh action for the Log that hands its error handler up.
 */
package norterex;

public final class LogRefreshAction extends RefreshAction {
    public LogRefreshAction(ErrorHandler errorHandler) {
        super(errorHandler);
    }
}
