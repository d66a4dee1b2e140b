package norterex;

import java.util.List;

/** git bisect bad: the commit, or HEAD when none is given. */
public record BisectBadCommand(RepositoryRoot repository, CommitId commit) implements GitCommand {
    @Override
    public List<String> arguments() {
        return commit != null ? List.of("bisect", "bad", commit.getName()) : List.of("bisect", "bad");
    }
}
