package norterex;

/** The base of the graph builders. */
public abstract class AbstractGraphBuilder {
}
