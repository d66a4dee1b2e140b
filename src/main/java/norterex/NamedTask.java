package norterex;

/** Background work with a name for the log. */
public abstract class NamedTask {
    private final String name;

    protected NamedTask(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    protected abstract void run();
}
