/*
 * A diff side fixed to one commit, held in the package-private field commit.
 */
package norterex;

public final class CommitSide extends DiffSide {
    final CommitId commit;

    CommitSide(CommitId commit) {
        this.commit = commit;
    }
}
