package norterex;

import java.util.concurrent.locks.ReentrantLock;

/** The data a Log window's graph shows; a build holds the lock while it runs. */
public final class Graph implements GraphDataSource {
    private final ReentrantLock lock = new ReentrantLock();
    private final GraphModel model;
    private CommitCache cache;
    private LogData data;

    Graph(GraphModel model) {
        this.model = model;
    }

    public GraphLock lock(Object session) {
        lock.lock();
        return lock::unlock;
    }

    void setData(CommitCache cache, LogData data) {
        this.cache = cache;
        this.data = data;
    }

    public void refresh() {
        model.show(cache, data);
    }

    LogData getLogData() {
        return data;
    }

    public CommitCache getNodeCache() {
        return cache;
    }
}
