package norterex;

/** Where the Log found a commit: the first ref, in RefOrder, whose history holds it. */
public record CommitSource(GitRef ref) {
}
