/*
 * Lists the kinds of view; only the Log kind exists.
 */
package norterex;

public enum ViewKind { LOG }
