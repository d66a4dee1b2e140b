package norterex;

/** Told that persisted content changed, e.g. to schedule a save. */
public interface ChangeNotifier {
    void setChanged();
}
