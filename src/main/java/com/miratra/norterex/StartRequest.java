package com.miratra.norterex;

import lombok.Value;
import norterex.StartAction;
import org.jetbrains.annotations.Nullable;

/**
 * What a start asks for: the action, the repository path or URL (for blame and investigate a
 * file, perhaps with ":line"), and the commit to show first. A later launch hands it to the
 * running instance.
 */
@Value
public class StartRequest
{
    StartAction action;
    @Nullable
    String path;
    @Nullable
    String anchorCommit;
}
