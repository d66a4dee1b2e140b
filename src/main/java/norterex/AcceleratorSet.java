package norterex;

/**
 * Declares one method, update(), taking no arguments and returning nothing.
 */
public interface AcceleratorSet {
    void update();
}
