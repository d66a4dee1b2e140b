package norterex;

import java.util.List;

import com.miratra.norterex.StartRequest;
import org.jetbrains.annotations.NotNull;

/**
 * Serves the command of one start action: the arguments are the path (or URL) and the anchor
 * commit of a {@link StartRequest}.
 */
abstract class StartRequestHandler implements CommandHandler {
    private final StartAction action;

    StartRequestHandler(@NotNull StartAction action) {
        this.action = action;
    }

    @NotNull
    @Override
    public String getCommand() {
        return action.getCommand();
    }

    @Override
    public String handle(@NotNull List<String> args) {
        open(new StartRequest(action, !args.isEmpty() ? args.get(0) : null, args.size() > 1 ? args.get(1) : null));
        return null;
    }

    protected abstract void open(@NotNull StartRequest request);
}
