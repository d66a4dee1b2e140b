package norterex;

public interface CommandQueue {
    void run(Object command, CommandDescription description);
}
