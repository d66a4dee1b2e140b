package norterex;

import java.io.IOException;
import java.io.Writer;

import org.jetbrains.annotations.NotNull;
import org.snakeyaml.engine.v1.api.StreamDataWriter;

/**
 * Feeds the YAML emitter's output into a Writer. The emitter's interface cannot throw
 * IOException, so the first failure is kept in {@link #failure} for the caller to rethrow, and
 * later writes are skipped.
 */
public class YamlWriter implements StreamDataWriter {
    public IOException failure;

    private final Writer writer;

    public YamlWriter(@NotNull Writer writer) {
        this.writer = writer;
    }

    @Override
    public void write(String str) {
        write(str, 0, str.length());
    }

    @Override
    public void write(String str, int off, int len) {
        if (failure != null) {
            return;
        }
        try {
            writer.write(str, off, len);
        }
        catch (IOException ex) {
            failure = ex;
        }
    }

    @Override
    public void flush() {
        if (failure != null) {
            return;
        }
        try {
            writer.flush();
        }
        catch (IOException ex) {
            failure = ex;
        }
    }
}
