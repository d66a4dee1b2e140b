package norterex;

/** The Log a window's panels show; setting it gives it to the graph and tells the panel group. */
public final class LogPanelModel {
    private final Graph graph;
    PanelGroup group;

    public LogPanelModel(boolean horizontal, Graph graph, Object... unused) {
        this.graph = graph;
    }

    public void setData(CommitCache cache, LogData data) {
        graph.setData(cache, data);
        group.listeners.forEach(Runnable::run);
    }

    LogData getLogData() {
        return graph.getLogData();
    }
}
