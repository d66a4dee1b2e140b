/*
 * Handles start requests registered under StartAction.deepGit. The base handler is constructed
 * with that action, and open passes each request unchanged to the log service to show.
 */
package norterex;

import com.miratra.norterex.StartRequest;
import org.jetbrains.annotations.NotNull;

/** Serves the requests of later launches to investigate a file[:line]. */
public final class InvestigateCommandHandler extends StartRequestHandler {
    private final LogService logService;

    public InvestigateCommandHandler(@NotNull LogService logService) {
        super(StartAction.deepGit);
        this.logService = logService;
    }

    @Override
    protected void open(@NotNull StartRequest request) {
        logService.show(request);
    }
}
