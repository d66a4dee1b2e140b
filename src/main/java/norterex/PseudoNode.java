/*
 * Graph rows that report a type through a single getType method.
 */
package norterex;

public interface PseudoNode {
    PseudoNodeType getType();
}
