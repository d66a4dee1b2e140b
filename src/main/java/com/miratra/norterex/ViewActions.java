package com.miratra.norterex;

import java.util.List;

import norterex.MenuAction;
import norterex.TaskQueue;

/** The actions every view of a repository offers: the external tools and diff actions, none of which can be configured yet. */
public final class ViewActions
{
    public ViewActions(Services services, TaskQueue tasks, Runnable refresh)
    {
    }

    public List<MenuAction> getExternalTools()
    {
        return List.of();
    }

    public Object getDiffActions()
    {
        return null;
    }
}
