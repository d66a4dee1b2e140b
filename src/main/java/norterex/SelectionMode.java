/*
 * Selection modes; SET is the only constant.
 */
package norterex;

public enum SelectionMode { SET }
