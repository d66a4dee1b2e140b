/*
 * An enum with a single constant, DEFAULT, so every value equals DEFAULT.
 */
package norterex;

public enum DetailsLayout { DEFAULT }
