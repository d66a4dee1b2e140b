/*
 * Kinds of working-tree entry that FileInfo.of picks from the disk.
 */
package norterex;

public enum FileKind {
    FILE,
    DIR,
    MISSING
}
