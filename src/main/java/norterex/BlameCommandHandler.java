package norterex;

import com.miratra.norterex.StartRequest;
import org.jetbrains.annotations.NotNull;

/** Serves the requests of later launches to show the blame of a file[:line]. */
public final class BlameCommandHandler extends StartRequestHandler {
    private final LogService logService;

    public BlameCommandHandler(@NotNull LogService logService) {
        super(StartAction.blame);
        this.logService = logService;
    }

    @Override
    protected void open(@NotNull StartRequest request) {
        logService.show(request);
    }
}
