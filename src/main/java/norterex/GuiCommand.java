package norterex;

/** The commands of the command list, in their default order. */
public enum GuiCommand {
    PULL, AFTER_PULL
}
