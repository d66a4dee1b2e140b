package norterex;

import java.util.List;

/** git bisect start, with HEAD as the bad commit when bad. */
public record BisectStartCommand(RepositoryRef repository, boolean bad) implements GitCommand {
    @Override
    public List<String> arguments() {
        return bad ? List.of("bisect", "start", "HEAD") : List.of("bisect", "start");
    }
}
