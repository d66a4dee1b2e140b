package norterex;

import lombok.AllArgsConstructor;

/** Goes on with the commit once the user confirmed. */
@AllArgsConstructor
class GitFlowConfirmed extends ConfirmationCallback {
    private final CommitController controller;
    private final Runnable onConfirm;

    @Override
    protected void confirm() {
        onConfirm.run();
    }
}
