/*
 * Pairs the left and right sides that a diff compares.
 */
package norterex;

public record DiffInput(DiffSide getLeft, DiffSide getRight) {
}
