package norterex;

/** Work of a window that runs in the background. */
public final class BackgroundTask {
    public void dispose() {
    }
}
