/*
 * A marker type with no members; RootProvider extends it.
 */
package norterex;

public interface RootNode {
}
