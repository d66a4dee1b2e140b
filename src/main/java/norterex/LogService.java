package norterex;

import com.miratra.norterex.StartRequest;
import org.jetbrains.annotations.NotNull;

/** Shows the log, blame or investigate view that a request names; callable from any thread. */
public interface LogService {
    void show(@NotNull StartRequest request);
}
