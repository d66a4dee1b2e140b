package norterex;

/** A plain (or executable) file, or anything else: a link, a submodule. */
public enum IndexEntryType {
    FILE, OTHER
}
