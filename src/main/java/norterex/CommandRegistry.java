package norterex;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/** A window's actions for its commands. */
public final class CommandRegistry implements ActionRegistry {
    private final Map<Commands, MenuAction> actions = new EnumMap<>(Commands.class);

    @Override
    public void consume(Commands command, MenuAction action) {
        actions.put(command, action);
    }

    public MenuAction getAction(Commands command) {
        return actions.get(command);
    }

    /** The commands users add to run programs: none can be configured yet. */
    public List<MenuAction> getExternalCommands() {
        return List.of();
    }
}
