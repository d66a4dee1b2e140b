package norterex;

/** A file found under another path in a parent commit. */
record Rename(FilePath getSourcePath) {
}
