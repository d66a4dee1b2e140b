package norterex;

import java.io.File;

/** Which repository roots a window cares for. */
public interface RootFilter {
    boolean accepts(File root);
}
