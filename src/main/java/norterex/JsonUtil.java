package norterex;

import java.io.IOException;
import java.util.Map;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;

public final class JsonUtil {
    private JsonUtil() {
    }

    /**
     * The value at path ("owner/name" walks into nested objects). A missing key, a JSON null
     * or a value of another type fails with an IOException, thrown undeclared so that callers
     * declaring other checked exceptions pass it on to their caller's IOException handler.
     */
    @NotNull
    @SneakyThrows(IOException.class)
    public static Object getValue(@NotNull JSONObject object, @NotNull String path, @NotNull Class<?> type) {
        final Object value = getOptionalValue(object, path, type);
        if (value == null) {
            throw new IOException("Missing JSON value '" + path + "'");
        }
        return value;
    }

    /** Like getValue, but a missing key or a JSON null on the way gives null. */
    @Nullable
    public static Object getOptionalValue(@NotNull JSONObject object, @NotNull String path, @NotNull Class<?> type)
            throws IOException {
        Object value = object;
        for (String key : path.split("/")) {
            if (value == null) {
                return null;
            }
            if (!(value instanceof Map<?, ?> map)) {
                throw new IOException("JSON value above '" + key + "' of '" + path + "' is no object");
            }
            value = map.get(key);
        }
        if (value != null && !type.isInstance(value)) {
            throw new IOException("JSON value '" + path + "' is no " + type.getSimpleName());
        }
        return value;
    }
}
