/*
 * Graph display modes; DEFAULT is the only constant GraphModel receives.
 */
package norterex;

public enum GraphMode { DEFAULT }
