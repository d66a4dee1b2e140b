/*
 * Routes SVNKit log calls: the two level-based overloads split at WARNING, sending warning and
 * above to warn and the rest to debug, while byte data goes to the connection log stream only when
 * one is set.
 */
package com.miratra.norterex;

import java.io.PrintStream;
import java.util.logging.Level;

import norterex.LogChannel;
import norterex.SvnConnectionLog;
import org.tmatesoft.svn.util.SVNDebugLogAdapter;
import org.tmatesoft.svn.util.SVNLogType;

/** SVNKit's log: messages to the log channel, connection traffic to the connection log if on. */
final class SvnLogAdapter extends SVNDebugLogAdapter
{
    /**
     * Receives the level-based messages; byte data bypasses it.
     */
    private final LogChannel logger;

    SvnLogAdapter(NorteRexMain owner, LogChannel logger)
    {
        this.logger = logger;
    }

    @Override
    public void log(SVNLogType type, Throwable th, Level level)
    {
        // Compares numeric levels, so SEVERE (1000) and WARNING (900) go to warn, and INFO (800)
        // and finer go to debug.
        if (level.intValue() >= Level.WARNING.intValue())
        {
            logger.warn(type.getName(), th);
        }
        else
        {
            logger.debug(type.getName(), th);
        }
    }

    @Override
    public void log(SVNLogType type, String message, Level level)
    {
        if (level.intValue() >= Level.WARNING.intValue())
        {
            logger.warn(type.getName() + ": " + message);
        }
        else
        {
            logger.debug(type.getName() + ": " + message);
        }
    }

    @Override
    public void log(SVNLogType type, String message, byte[] data)
    {
        // Asked on every call, so turning the connection log on or off takes effect at once.
        final PrintStream output = SvnConnectionLog.getOutput();
        if (output != null)
        {
            // Bytes are decoded as UTF-8 after the message, e.g. message "sent" with the bytes of
            // "GET" prints "sent: GET".
            output.println(message + ": " + new String(data, java.nio.charset.StandardCharsets.UTF_8));
        }
    }
}
