package norterex;

import com.miratra.norterex.StartRequest;
import org.jetbrains.annotations.NotNull;

/** Serves the requests of later launches to show the log. */
public final class ShowLogCommandHandler extends StartRequestHandler {
    private final LogService logService;

    public ShowLogCommandHandler(@NotNull LogService logService) {
        super(StartAction.log);
        this.logService = logService;
    }

    @Override
    protected void open(@NotNull StartRequest request) {
        logService.show(request);
    }
}
