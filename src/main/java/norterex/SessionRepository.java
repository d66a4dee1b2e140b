package norterex;

import java.io.File;

/** A repository open in a window of this session. */
public interface SessionRepository {
    boolean isOpen();

    File getDirectory();
}
