package com.miratra.norterex;

import java.util.List;

import norterex.CommandRegistry;
import norterex.MenuAction;
import norterex.TaskQueue;

/** The actions every view of a repository offers: the external tools (none can be configured yet) and the diff actions. */
public final class ViewActions
{
    private final Services services;

    public ViewActions(Services services, TaskQueue tasks, Runnable refresh)
    {
        this.services = services;
    }

    public List<MenuAction> getExternalTools()
    {
        return List.of();
    }

    /** Where the view's diff actions (Show Changes) go: its commands. */
    public CommandRegistry getDiffActions()
    {
        return services.getCommandRegistry();
    }
}
