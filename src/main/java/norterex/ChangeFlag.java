package norterex;

/** A yes/no answer handed from one thread to another. */
public final class ChangeFlag {
    private volatile boolean set;

    public void set(boolean set) {
        this.set = set;
    }

    public boolean isSet() {
        return set;
    }
}
