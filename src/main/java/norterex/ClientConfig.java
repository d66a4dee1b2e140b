package norterex;

import java.io.File;

/** A repository and the hosting provider its pull requests go to; the provider's URL is the key. */
public record ClientConfig(String url, File directory) implements GitRoot {
    public Object getKey() {
        return url;
    }

    @Override
    public File getDirectory() {
        return directory;
    }
}
