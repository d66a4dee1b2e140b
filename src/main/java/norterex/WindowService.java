/*
 * Hands out the WindowManager that controls the program's top-level windows.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface WindowService {
    @NotNull
    WindowManager getWindowManager();
}
