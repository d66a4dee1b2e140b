package norterex;

/** Exports the Log; the export comes with the commit menu's Export Archive and Create Patch. */
public final class ExportAction extends MenuAction {
    public ExportAction(ErrorHandler errorHandler) {
        super("Export...");
    }
}
