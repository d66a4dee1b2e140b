package com.miratra.norterex;


/** Disposes the application context when the process ends (settings saved, services stopped). */
final class DisposeHook extends Thread
{
    private final AppContext context;

    DisposeHook(NorteRexMain owner, String name, AppContext context)
    {
        super(name);
        this.context = context;
    }

    @Override
    public void run()
    {
        context.dispose();
    }
}
