package norterex;

/** The keys of a window's actions; TOOLBAR_MENU is the toolbar's. */
public enum Actions {
    TOOLBAR_MENU, PRIMARY_ACTION, SECONDARY_ACTION, FILE_PRIMARY_ACTION, BRANCH_ACTION, BRANCH_SECONDARY_ACTION, START_BISECT, RESET_BISECT, CLOSE
}
