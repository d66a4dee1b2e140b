package norterex;

/** Hands the model a LogBuilder built to the initializer's graph model. */
public final class LogBuildCallback {
    private final CommitGraphModel graph;

    public LogBuildCallback(LogInitializer initializer, CommitGraphModel graph, CommitId selection) {
        this.graph = graph;
    }

    void done(LogModel model) {
        graph.setModel(model);
    }
}
