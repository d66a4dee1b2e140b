/*
 * An enum with a single constant, ALL, naming a refresh item.
 */
package norterex;

public enum RefreshItem { ALL }
