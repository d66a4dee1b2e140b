package norterex;

/** Told after a change of a repository cache's entries, outside the cache's lock. */
public interface CacheListener {
    void onChanged();
}
