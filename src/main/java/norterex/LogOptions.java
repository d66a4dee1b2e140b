package norterex;

/** What a Log window shows of its repository: all of it. */
public record LogOptions(RepositoryFiles files, boolean b) implements LogFilter {
}
