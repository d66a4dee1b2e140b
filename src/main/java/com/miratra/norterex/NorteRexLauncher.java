/*
 * Entry point that hands the command-line arguments to NorteRexMain and runs it.
 */
package com.miratra.norterex;

/**
 * The program's entry point.
 */
public final class NorteRexLauncher
{
    private NorteRexLauncher()
    {
    }

    public static void main(String[] args)
    {
        new NorteRexMain(args).run();
    }
}
