package norterex;

import com.miratra.norterex.StartRequest;
import org.jetbrains.annotations.NotNull;

/** Opens projects (repositories) in main windows; callable from any thread. */
public interface ProjectService {
    /** Opens the repository at the request's path, or clones the URL there. */
    void open(@NotNull StartRequest request);
}
