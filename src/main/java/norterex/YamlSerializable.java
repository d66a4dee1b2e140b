package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Something that writes itself as YAML. Only plain data (Map, List, String, Number, Boolean,
 * null) may be added to out: the default YAML representer refuses any other class.
 */
public interface YamlSerializable {
    void serializeInto(@NotNull List<Object> out);
}
