/*
 * The two modes a refresh can run in: CLEAN and FORCE.
 */
package norterex;

public enum RefreshMode { CLEAN, FORCE }
