package norterex;

/** A collector that counts the steps it computes. */
public abstract class StepCountingCollector extends NodeCollector {
    int steps;

    public int getStepCount() {
        return steps;
    }
}
