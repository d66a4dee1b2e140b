package norterex;

/** Holds a graph while a build replaces its data. */
public interface GraphLock extends AutoCloseable {
    @Override
    void close();
}
