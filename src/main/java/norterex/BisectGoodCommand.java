package norterex;

import java.util.List;

/** git bisect good: the commit, or HEAD when none is given. */
public record BisectGoodCommand(RepositoryRoot repository, CommitId commit) implements GitCommand {
    @Override
    public List<String> arguments() {
        return commit != null ? List.of("bisect", "good", commit.getName()) : List.of("bisect", "good");
    }
}
