package norterex;

import java.util.Set;

/** The commit menu's history submenu; its entries come with the menu's commands. */
public final class HistoryMenu {
    public HistoryMenu(Object... parts) {
    }

    public void fill(Set<?> commitIds, RepositoryRoot root, MenuBuilder menu) {
    }

    public void dispose() {
    }
}
