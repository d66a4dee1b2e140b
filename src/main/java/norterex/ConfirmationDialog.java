package norterex;

/** {@link ConfirmDialog} under the bisect code's name: the first button confirms, the second (labelled cancel) cancels, closing neither. */
public class ConfirmationDialog extends ConfirmDialog {
    public ConfirmationDialog(String id, String title, String message, String detail, String confirm, String cancel, boolean warning,
                              boolean b, Object owner) {
        super(id, title, message, detail, confirm, warning, null);
        cancelLabel = cancel;
    }
}
