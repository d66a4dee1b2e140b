/*
 * An IOException for a broken installation that carries, beside the user message and cause, a
 * source identifier, a details string and retryable and fatal flags. getSourceVersion joins the
 * source identifier with the current build, and getDetailedMessage appends the details to the
 * message.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DamagedInstallException extends IOException implements SourceVersioned {
  private final String details;
  private final String source;
  private final boolean retryable;
  private final boolean fatal;

  public DamagedInstallException(@NotNull String userMessage,
                                 @NotNull String sourceId,
                                 @NotNull String details,
                                 @Nullable Throwable cause,
                                 boolean retryable,
                                 boolean fatal) {
    super(userMessage, cause);
    this.details = details;
    this.source = sourceId;
    this.retryable = retryable;
    this.fatal = fatal;
  }

  @Override
  public String getSourceVersion() {
    // Example: source "elevate.exe not found" gives "elevate.exe not found; build=" followed by
    // the build from UpdaterLog.
    return source + "; build=" + UpdaterLog.getBuild();
  }

  public boolean isRetryable() {
    return retryable;
  }

  @NotNull
  public String getDetails() {
    return details;
  }

  public boolean isFatal() {
    return fatal;
  }

  public String getDetailedMessage() {
    // The details are kept out of getMessage and are added only here, after " Details: ".
    return getMessage() + " Details: " + details;
  }
}
