/*
 * A final class with no fields or methods.
 */
package norterex;

public final class RowSource {
}
