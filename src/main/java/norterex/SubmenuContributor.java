/*
 * Called with a submenu builder so the implementation can add its own items to that submenu.
 */
package norterex;

public interface SubmenuContributor {
    void contribute(MenuBuilder sub);
}
