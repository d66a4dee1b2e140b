package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/** What the Log view adds to a build: its rewrite state, the selected commits and the checkout history. */
public record LogViewConfig(@NotNull ViewState viewState, @NotNull Set<CommitId> selectedIds, @NotNull CheckoutHistory checkoutHistory) {
    public ViewState getViewState() {
        return viewState;
    }

    public Set<CommitId> getSelectedIds() {
        return selectedIds;
    }

    public CheckoutHistory getCheckoutHistory() {
        return checkoutHistory;
    }
}
