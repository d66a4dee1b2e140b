package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "link": a tool checks that this instance listens and brings its windows to the front. Served
 * from the start; the windows exist once the window service is set.
 */
public final class LinkCommandHandler implements CommandHandler {
    @Nullable
    private volatile WindowService windowService;

    public void setWindowService(@NotNull WindowService windowService) {
        this.windowService = windowService;
    }

    @NotNull
    @Override
    public String getCommand() {
        return "link";
    }

    @Override
    public String handle(@NotNull List<String> args) {
        final WindowService service = windowService;
        if (service != null) {
            service.getWindowManager().toFront();
        }
        return ProductInfo.getName();
    }
}
