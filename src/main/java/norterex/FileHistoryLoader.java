package norterex;

/** Loads a file's or directory's history with the git executable; comes with file Logs. */
public final class FileHistoryLoader {
    public static final FilePath DEFAULT_FILTER = FilePath.ROOT;

    public FileHistoryLoader(TaskQueue tasks, ClientFactory clients, java.util.function.Supplier<?> git, Object... parts) {
    }
}
