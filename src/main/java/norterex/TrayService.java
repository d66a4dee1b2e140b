package norterex;

/** What the tray icon does; called on the UI thread. */
public interface TrayService {
    /** The icon was clicked: show the program's windows. */
    void showWindows();
}
