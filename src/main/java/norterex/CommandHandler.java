package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Serves one command of the {@link CommandServer}. */
public interface CommandHandler {
    /** The first word of the requests this handler serves. */
    @NotNull
    String getCommand();

    /**
     * Runs on the server's task executor; the result (or the exception's message) goes back to the
     * sender. An argument the sender left out may be null or absent.
     */
    @Nullable
    String handle(@NotNull List<String> args) throws Exception;
}
