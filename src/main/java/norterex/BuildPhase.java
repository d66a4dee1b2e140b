/*
 * Build phase enumeration with a single constant, INITIAL.
 */
package norterex;

public enum BuildPhase { INITIAL }
