package norterex;

/** What an action is applied to. */
public interface Target {
}
