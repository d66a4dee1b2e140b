package norterex;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** What the update check tells the server: product, running version and build, system. */
public record UpdateRequest(VersionInfo version) {
    String toQuery() {
        return "product=" + ProductInfo.getShortName() + "&version=" + URLEncoder.encode(version.getVersion(),
                StandardCharsets.UTF_8) + "&build=" + version.getBuild() + "&os="
                + (Platform.isWindows() ? "windows" : Platform.isMacOs() ? "macos" : "linux");
    }
}
