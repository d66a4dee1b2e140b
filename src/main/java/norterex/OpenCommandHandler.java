/*
 * Links the StartAction.project action to the ProjectService. Each start request handed to open is
 * passed to the service unchanged, and the service does the opening.
 */
package norterex;

import com.miratra.norterex.StartRequest;
import org.jetbrains.annotations.NotNull;

/** Serves the requests of later launches to open a project. */
public final class OpenCommandHandler extends StartRequestHandler {
    private final ProjectService projectService;

    public OpenCommandHandler(@NotNull ProjectService projectService) {
        super(StartAction.project);
        this.projectService = projectService;
    }

    @Override
    protected void open(@NotNull StartRequest request) {
        projectService.open(request);
    }
}
