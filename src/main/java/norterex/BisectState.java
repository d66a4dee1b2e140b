/*
 * Two marks a bisection can give a commit: good or bad.
 */
package norterex;

public enum BisectState {
    good,
    bad;
}
