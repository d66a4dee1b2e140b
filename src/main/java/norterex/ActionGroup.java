/*
 * A final class with no members, so it holds no state.
 */
package norterex;

public final class ActionGroup {
}
