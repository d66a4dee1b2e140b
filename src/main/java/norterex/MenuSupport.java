/*
 * Adds a titled cascade under sub and gives it one command entry per array element, in order.
 */
package norterex;

public final class MenuSupport {
    public static void addSubmenu(String title, MenuBuilder sub, CommandRegistry commands, Commands[] entries) {
        final MenuBuilder submenu = sub.addCascade(title);
        for (Commands command : entries) {
            submenu.addCommand(command);
        }
    }
}
