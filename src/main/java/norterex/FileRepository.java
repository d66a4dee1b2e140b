package norterex;

/** A repository shown in a main window (a Log window's is a LogRepository). */
public interface FileRepository extends RepositoryHandle, SessionRepository {
}
