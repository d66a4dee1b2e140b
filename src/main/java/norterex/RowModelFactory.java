/*
 * Creates a RowModel from a RowSource.
 */
package norterex;

public interface RowModelFactory {
    RowModel create(RowSource source);
}
