package norterex;

import lombok.Getter;

/** What the program keeps about one repository for the session (not the repository-state enum). */
@Getter
public class RepoState {
    private final CommitMessages messages = new CommitMessages();
}
