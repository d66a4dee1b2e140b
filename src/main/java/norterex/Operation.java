/*
 * An AutoCloseable whose close throws no checked exception, so try-with-resources needs no catch.
 */
package norterex;

public interface Operation extends AutoCloseable {
    @Override
    void close();
}
