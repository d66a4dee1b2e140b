package norterex;

/** What follows an action in the window that offered it, e.g. the Log's reload. Any thread. */
public interface Workflow {
    void proceed();
}
