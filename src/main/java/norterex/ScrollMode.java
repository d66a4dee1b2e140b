/*
 * Scroll modes; SELECTION is the only constant.
 */
package norterex;

public enum ScrollMode { SELECTION }
