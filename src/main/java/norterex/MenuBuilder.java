/*
 * Wraps one SWT menu and the command registry, creating each MenuItem at once as an entry is
 * added. addCommand resolves a command through createAction and hands the result to addAction.
 * addCascade hangs a child menu on a new item and returns a fresh builder over it that shares the
 * same registry, so nested menus fill the same way. removeRedundantSeparators looks only at items
 * already present, so it belongs after the last entry is added.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/** Adds entries to an SWT menu as they come, so it is the menu too; a command shows its action, else its label. */
public final class MenuBuilder {
    private final Menu menu;
    private final CommandRegistry commands;

    public MenuBuilder(Menu menu, CommandRegistry commands) {
        this.menu = menu;
        this.commands = commands;
    }

    public void addCommand(Commands command) {
        addAction(createAction(command));
    }

    public MenuAction createAction(Commands command) {
        final MenuAction action = commands.getAction(command);
        return action != null ? action : new MenuAction(command.getLabel());
    }

    public void addAction(MenuAction action) {
        if (action != null) {
            // An action with a group becomes a radio item; any other becomes a push item.
            final MenuItem item = new MenuItem(menu, action.getGroup() != null ? SWT.RADIO : SWT.PUSH);
            item.setText(action.getLabel());
            // isEnabled is read once here, so the item keeps this state until something else
            // changes it.
            item.setEnabled(action.isEnabled());
            item.addListener(SWT.Selection, event -> action.run());
        }
    }

    public void addItem(MenuAction action) {
        addAction(action);
    }

    public void addHint(String text) {
        new MenuItem(menu, SWT.PUSH).setText(text);
        // The item just created is the last one, at index count minus one, and it is disabled so
        // it only shows text.
        menu.getItem(menu.getItemCount() - 1).setEnabled(false);
    }

    public void addSeparator() {
        new MenuItem(menu, SWT.SEPARATOR);
    }

    MenuBuilder addCascade(String title) {
        final MenuItem item = new MenuItem(menu, SWT.CASCADE);
        item.setText(title);
        item.setMenu(new Menu(menu));
        return new MenuBuilder(item.getMenu(), commands);
    }

    public void addSubmenus(SubmenuContributor contributor) {
        contributor.contribute(this);
    }

    public MenuBuilder getMenu() {
        return this;
    }

    public void removeRedundantSeparators() {
        // Starting at true drops a separator that opens the menu, since nothing comes before it.
        boolean previous = true;
        for (MenuItem item : menu.getItems()) {
            final boolean separator = (item.getStyle() & SWT.SEPARATOR) != 0;
            if (separator && previous) {
                item.dispose();
            }
            // previous follows the item just seen, even a disposed one. For [sep, A, sep, sep, B,
            // sep], this drops the first sep and the fourth item, leaving [A, sep, B, sep].
            previous = separator;
        }
        // Of a run of separators one is left; left last, it separates nothing.
        final int last = menu.getItemCount() - 1;
        if (last >= 0 && (menu.getItem(last).getStyle() & SWT.SEPARATOR) != 0) {
            menu.getItem(last).dispose();
        }
    }
}
