package norterex;

import java.io.File;

/**
 * Repository roots whose changes another viewer shows: matches enables Show Changes for such a root,
 * process shows them (true: done). This program has no such viewer, so it matches no root.
 */
public class IgnoreList {
    public boolean matches(File root) {
        return false;
    }

    public boolean process(File root) {
        return false;
    }
}
