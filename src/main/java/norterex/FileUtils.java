package norterex;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;

/**
 * File operations.
 */
public final class FileUtils {
    private FileUtils() {
    }

    /**
     * Moves source over target, replacing it. The move is atomic where the file system allows,
     * so a reader never sees a half-written target.
     */
    public static void moveFile(@NotNull Path source, @NotNull Path target) throws IOException {
        try {
            Files.move(source, target, StandardCopyOption.ATOMIC_MOVE);
        }
        catch (AtomicMoveNotSupportedException ex) {
            Files.move(source, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    // The members below serve the installation updater.

    /** The entries of a folder; none for a non-folder. */
    public static List<File> listFiles(File dir) {
        final File[] files = dir.listFiles();
        return files != null ? new ArrayList<>(Arrays.asList(files)) : new ArrayList<>();
    }

    /** Everything below dir down to depth levels (1: its entries), in a mutable list. */
    public static List<File> listFilesToDepth(File dir, int depth) {
        final List<File> result = new ArrayList<>();
        for (File file : depth > 0 ? listFiles(dir) : List.<File>of()) {
            result.add(file);
            result.addAll(listFilesToDepth(file, depth - 1));
        }
        return result;
    }

    public static Collection<File> listRecursive(File dir, boolean includeDirectories) {
        final List<File> result = listFilesToDepth(dir, Integer.MAX_VALUE);
        result.removeIf(file -> !includeDirectories && file.isDirectory());
        return result;
    }

    /** Deletes a file or empty folder if there; a failure is thrown undeclared, for callers that retry. */
    @SneakyThrows(IOException.class)
    public static void delete(File file) {
        Files.deleteIfExists(file.toPath());
    }

    public static void deleteQuietly(File file) {
        try {
            FileOps.deleteRecursively(file);
        }
        catch (IOException ignored) {
            // best effort
        }
    }

    public static void copyFile(File source, File target) throws IOException {
        Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    public static void copy(File source, File target) throws IOException {
        copyFile(source, target);
    }

    public static void copy(InputStream in, java.io.OutputStream out) throws IOException {
        in.transferTo(out);
    }

    public static File createTempFile(String prefix, String suffix, File dir) throws IOException {
        return FileOps.createTempFile(prefix, suffix, dir);
    }

    public static void createDirectories(File dir) throws IOException {
        Files.createDirectories(dir.toPath());
    }

    public static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    /** Whether text has non-ASCII characters, which a Windows console shows only in UTF-8. */
    public static boolean needsUtf8(String text) {
        return text.chars().anyMatch(c -> c > 127);
    }

    public static void logEnvironment(ProcessBuilder builder, LogChannel log) {
        builder.environment().forEach((key, value) -> log.debug("env " + key + "=" + value));
    }

    /** The absolute form of file with "." and ".." segments resolved; links are not followed. */
    public static File normalize(File file) {
        return file.toPath().toAbsolutePath().normalize().toFile();
    }

    /** The name as given and in both Unicode normal forms, which some file systems store instead. */
    public static Set<String> getVariants(String name) {
        return new HashSet<>(List.of(name, Normalizer.normalize(name, Normalizer.Form.NFC),
                                     Normalizer.normalize(name, Normalizer.Form.NFD)));
    }

    public static Set<FilePath> getVariants(FilePath path) {
        final Set<FilePath> result = new HashSet<>();
        for (String variant : getVariants(path.getPath())) {
            result.add(FilePath.of(variant));
        }
        return result;
    }
}
