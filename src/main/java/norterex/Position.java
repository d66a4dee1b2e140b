/*
 * An immutable value holding one int, read through the accessor getIndex().
 */
package norterex;

public record Position(int getIndex) {
}
