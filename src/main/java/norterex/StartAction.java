package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What a start asks for. The constant names are the command line's words; each kind travels to a
 * running instance as its command-server command.
 */
public enum StartAction {
    project("open"), log("log"), blame("blame"), deepGit("investigate");

    private final String command;

    StartAction(String command) {
        this.command = command;
    }

    @NotNull
    public String getCommand() {
        return command;
    }
}
