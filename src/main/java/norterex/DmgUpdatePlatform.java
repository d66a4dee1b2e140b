/*
 * Points the update platform at the JRE inside the app bundle and elevates an update script
 * through osascript.
 */
package norterex;

import java.io.File;
import java.util.List;

/** macOS: the .app bundle has its JRE in Contents/Resources/jre; osascript elevates. */
class DmgUpdatePlatform extends DefaultUpdatePlatform {
    @Override
    public FilePath getBundledJre() {
        return FilePath.of("Contents/Resources/jre");
    }

    @Override
    List<String> elevate(File script) {
        // Backslashes are escaped before quotes, so the backslashes added for quotes are not
        // doubled inside the AppleScript string.
        final String path = script.getAbsolutePath().replace("\\", "\\\\").replace("\"", "\\\"");
        return List.of("osascript", "-e",
                "do shell script \"/bin/sh \" & quoted form of \"" + path + "\" with administrator privileges");
    }
}
