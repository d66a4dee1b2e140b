/*
 * Lists the Log's three modes: repository, file and directory.
 */
package norterex;

public enum LogMode { REPOSITORY, FILE, DIRECTORY }
