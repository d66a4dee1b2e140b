package norterex;

import java.util.List;

/** git bisect reset: back to where the bisect started. */
public record BisectResetCommand(RepositoryRoot repository) implements GitCommand {
    @Override
    public List<String> arguments() {
        return List.of("bisect", "reset");
    }
}
