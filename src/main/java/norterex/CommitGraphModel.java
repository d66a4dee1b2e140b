package norterex;

/** The graph of a Log build: the model it delivers, and how anchors resolve in its state. */
public final class CommitGraphModel {
    private volatile LogModel model;

    public CommitGraphModel(LogStateFactory factory, boolean b, CommitCache cache, RefProvider refs) {
    }

    public CommitLookup getLookup(LogState state) {
        return state::resolve;
    }

    /** Nothing to prepare before the build. */
    public void initialize(LogState state, ProgressReporter progress, DisplayAnchor anchor) {
    }

    void setModel(LogModel model) {
        this.model = model;
    }

    LogModel getModel() {
        return model;
    }
}
