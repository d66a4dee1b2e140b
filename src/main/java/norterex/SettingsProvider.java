package norterex;

import com.miratra.norterex.AppSettings;
import org.jetbrains.annotations.NotNull;

/** Gives the application settings when a command needs them (reading them may be costly). */
@FunctionalInterface
public interface SettingsProvider {
    @NotNull
    AppSettings get();
}
