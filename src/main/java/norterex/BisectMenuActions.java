/*
 * Builds the Mark Good and Mark Bad menu entries for one commit; running either passes the commit,
 * the context's repository root and the resources' context to BisectActions.
 */
package norterex;

import java.util.List;

public final class BisectMenuActions {
    public static MenuAction createMarkGoodAction(CommitId commit, LogContext context, ResourceProvider resources, List<?> disposables) {
        return new MenuAction("Mark Good") {
            @Override
            public void run() {
                // The repository root is read when the entry runs, not when the menu is built.
                BisectActions.markGood(commit, context.getRepositoryRoot(false), resources.getContext());
            }
        };
    }

    public static MenuAction createMarkBadAction(CommitId commit, LogContext context, ResourceProvider resources, List<?> disposables) {
        return new MenuAction("Mark Bad") {
            @Override
            public void run() {
                BisectActions.markBad(commit, context.getRepositoryRoot(false), resources.getContext());
            }
        };
    }
}
