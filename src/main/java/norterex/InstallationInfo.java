/*
 * Reads and writes an installation's build number in build.properties. write first fills a
 * temporary file in the same folder and then moves it over build.properties, so readers see either
 * the old file or the new one.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** The build of an installation, in its "build.properties" ("build=2"); the updater writes it last. */
public record InstallationInfo(int getBuild) {
    static InstallationInfo read(File installDirectory) throws IOException {
        final String text = Files.readString(new File(installDirectory, "build.properties").toPath());
        try {
            // Greedy matching keeps the digits after the last "build=" in the text, so
            // "x\nbuild=2\n" gives 2. With no match the whole text stays, parseInt fails, and that
            // becomes an IOException.
            return new InstallationInfo(Integer.parseInt(text.replaceAll("(?s).*build=(\\d+).*", "$1")));
        } catch (NumberFormatException e) {
            throw new IOException("No build in " + installDirectory + "/build.properties", e);
        }
    }

    public static void write(File installDirectory, int build) throws IOException {
        final File temp = FileUtils.createTempFile("build", ".tmp", installDirectory);
        Files.writeString(temp.toPath(), "build=" + build + "\n");
        FileUtils.moveFile(temp.toPath(), new File(installDirectory, "build.properties").toPath());
    }
}
