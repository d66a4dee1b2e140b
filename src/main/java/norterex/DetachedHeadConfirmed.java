package norterex;

/** {@link GitFlowConfirmed} for the detached-HEAD question. */
class DetachedHeadConfirmed extends GitFlowConfirmed {
    DetachedHeadConfirmed(CommitController controller, Runnable onConfirm) {
        super(controller, onConfirm);
    }
}
