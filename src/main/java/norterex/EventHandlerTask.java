package norterex;

/** Adds an event handler to its hub, posted to the window's dispatcher. */
public record EventHandlerTask(AbstractEventHandler handler) implements Runnable {
    @Override
    public void run() {
        handler.listenerHub.add(handler);
    }
}
