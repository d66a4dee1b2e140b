package norterex;

/** The answer to a confirmation dialog: confirm() for its first button, cancel() otherwise. */
public abstract class ConfirmationCallback {
    protected abstract void confirm();

    protected void cancel() {
    }
}
