package norterex;

/** A command against a repository failed; RepositoryExceptions.wrap turns it into the usual type. */
public class CommandException extends Exception {
    public CommandException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
