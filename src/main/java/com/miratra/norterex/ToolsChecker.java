/*
 * Submits one background job to the given executor that tests each configured tool executable with
 * File.canExecute and, if any fail, shows a single warning naming them all; start itself returns
 * at once.
 */
package com.miratra.norterex;

import java.io.File;
import java.util.List;

import norterex.Notification;
import norterex.NotificationCenter;
import norterex.NotificationSeverity;
import norterex.PerformanceMonitor;
import norterex.TaskExecutor;
import norterex.ToolsService;
import norterex.ToolsSettings;
import norterex.WindowManager;

/**
 * Checks in the background that the programs of the configured external tools exist, and tells
 * the user about those that do not.
 */
final class ToolsChecker
{
    static void start(ToolsService toolsService, ToolsSettings toolsSettings,
        PerformanceMonitor performanceMonitor, NotificationCenter center,
        WindowManager windowManager, TaskExecutor executor)
    {
        // The check runs on the executor's thread, so start can be called from the UI thread
        // without waiting on the file system.
        executor.execute(() ->
        {
            // A file that does not exist also fails canExecute, so absent and non-executable
            // programs are reported alike, e.g. /bin/x and /opt/y give "/bin/x, /opt/y".
            final List<String> missing = toolsSettings.getToolExecutables().stream()
                .filter(file -> !file.canExecute()).map(File::getPath).toList();
            // With every tool runnable, nothing is shown.
            if (!missing.isEmpty())
            {
                new Notification("tools.missing", "These programs of your external tools cannot be run: " + String.join(", ", missing) + ".",
                    "External tools not found", NotificationSeverity.WARNING, null, true, center) {}.show();
            }
        });
    }
}
