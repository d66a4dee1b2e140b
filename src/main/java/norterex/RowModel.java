/*
 * A record that holds the RowSource a row model was made from.
 */
package norterex;

public record RowModel(RowSource source) {
}
