/*
 * A callback that fills a menu through the builder it receives.
 */
package norterex;

public interface MenuContributor {
    void contribute(MenuBuilder builder);
}
