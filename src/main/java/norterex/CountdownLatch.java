package norterex;

/** A one-shot gate; an interrupt ends {@link #await} early and stays set. */
public final class CountdownLatch {
    private boolean open;

    public CountdownLatch(boolean open) {
        this.open = open;
    }

    public synchronized void countDown() {
        open = true;
        notifyAll();
    }

    public synchronized void await() {
        try {
            while (!open) {
                wait();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
