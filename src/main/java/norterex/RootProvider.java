/*
 * A RootNode that can hand out its GitRoot.
 */
package norterex;

public interface RootProvider extends RootNode {
    GitRoot getRoot();
}
