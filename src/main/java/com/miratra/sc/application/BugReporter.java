package com.miratra.sc.application;

import norterex.LogOutput;
import norterex.TaskExecutor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a bug or crash report is made of. A report is only ever sent to a configured URL (null
 * means reporting is off); the sending itself belongs to the report feature, so this holds the
 * data only.
 */
public final class BugReporter {
    private final String productId;
    private final String fullVersion;
    private final int build;
    private final LogOutput logOutput;
    private final String bugReportUrl;
    private final String crashReportUrl;
    private final TaskExecutor executor;
    private final boolean autoSend;

    private BugReporter(String productId, String fullVersion, int build, LogOutput logOutput,
                        String bugReportUrl, String crashReportUrl, TaskExecutor executor, boolean autoSend) {
        this.productId = productId;
        this.fullVersion = fullVersion;
        this.build = build;
        this.logOutput = logOutput;
        this.bugReportUrl = bugReportUrl;
        this.crashReportUrl = crashReportUrl;
        this.executor = executor;
        this.autoSend = autoSend;
    }

    @NotNull
    public static BugReporter create(@NotNull String productId, @NotNull String fullVersion, int build,
                                     @NotNull LogOutput logOutput, @Nullable String bugReportUrl,
                                     @Nullable String crashReportUrl, @NotNull TaskExecutor executor,
                                     boolean autoSend) {
        return new BugReporter(productId, fullVersion, build, logOutput, bugReportUrl, crashReportUrl, executor,
                               autoSend);
    }
}
