package norterex;

import java.io.IOException;

/** Starting the updater's launcher failed; the source names the step, e.g. "pkexec". */
public class LauncherException extends IOException {
    private final String source;

    public LauncherException(String message, String source) {
        super(message);
        this.source = source;
    }

    public String getSource() {
        return source;
    }
}
