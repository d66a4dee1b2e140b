package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The command list stored under "commands" as command names; every change is written back to the
 * settings. Names of unknown commands are kept in place.
 */
public final class CommandList {
    private final SettingsData data;

    CommandList(@NotNull SettingsData data) {
        this.data = data;
    }

    public int indexOf(@NotNull GuiCommand command) {
        return names().indexOf(command.name());
    }

    public void insert(int index, @NotNull GuiCommand command) {
        final List<Object> names = names();
        names.add(index, command.name());
        data.set("commands", names);
    }

    @NotNull
    private List<Object> names() {
        if (data.get("commands") instanceof List<?> list) {
            return new ArrayList<>(list);
        }
        final List<Object> names = new ArrayList<>();
        for (GuiCommand command : GuiCommand.values()) {
            names.add(command.name());
        }
        return names;
    }
}
