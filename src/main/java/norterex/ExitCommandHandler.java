package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/** "exit": ends this instance as a normal shutdown does (a development start asks for it). */
public class ExitCommandHandler implements CommandHandler {
    @NotNull
    @Override
    public String getCommand() {
        return "exit";
    }

    @Override
    public String handle(@NotNull List<String> args) {
        exit();
        return "exiting";
    }

    // The event loop ends, and the main thread then exits the process.
    void exit() {
        Ui.shutdown();
    }
}
