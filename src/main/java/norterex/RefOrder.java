package norterex;

import java.util.Comparator;

import org.eclipse.jgit.lib.Constants;

/** The order refs are shown in: HEAD, local branches, remote-tracking branches, tags, others; then by name. */
public final class RefOrder implements Comparator<GitRef> {
    public static final RefOrder DEFAULT = new RefOrder();

    private static final String[] PREFIXES = {Constants.HEAD, Constants.R_HEADS, Constants.R_REMOTES, Constants.R_TAGS, ""};

    private RefOrder() {
    }

    @Override
    public int compare(GitRef a, GitRef b) {
        final int byKind = Integer.compare(rank(a), rank(b));
        return byKind != 0 ? byKind : a.getName().compareTo(b.getName());
    }

    private static int rank(GitRef ref) {
        int i = 0;
        while (!ref.getName().startsWith(PREFIXES[i])) {
            i++;
        }
        return i;
    }
}
