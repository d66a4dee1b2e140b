package com.miratra.norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import norterex.Notification;
import norterex.NotificationCenter;
import norterex.NotificationSeverity;
import norterex.ProcessRunner;
import org.jetbrains.annotations.NotNull;

/**
 * Acts on a trigger file: each line names a folder inside a repository that changed outside the
 * program (a Git hook can write its working directory into a file
 * {@code norterex-trigger-<anything>} in the application directory). Git resolves each to its
 * work tree; a line that names no repository is reported as a notification.
 */
public final class TriggerHandler
{
    private final NotificationCenter center;
    private final Supplier<File> gitLocation;

    public TriggerHandler(@NotNull NotificationCenter center, @NotNull Supplier<File> gitLocation)
    {
        this.center = center;
        this.gitLocation = gitLocation;
    }

    /** Returns the work trees the lines name. */
    @NotNull
    public List<File> handle(@NotNull List<String> lines)
    {
        final List<File> roots = new ArrayList<>();
        for (String line : lines)
        {
            if (line.isBlank())
            {
                continue;
            }
            final String root = ProcessRunner.git(gitLocation.get(), new File(line.trim()), "rev-parse", "--show-toplevel");
            if (root != null)
            {
                roots.add(new File(root.trim()));
            }
            else
            {
                new Notification("trigger." + line.trim(), "A trigger file names '" + line.trim() + "', which is not inside a Git repository.",
                    "Trigger for an unknown repository", NotificationSeverity.WARNING, null, true, center) {}.show();
            }
        }
        return roots;
    }
}
