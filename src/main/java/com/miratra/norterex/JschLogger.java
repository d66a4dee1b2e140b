package com.miratra.norterex;

import com.jcraft.jsch.Logger;
import com.miratra.dvcs.transport.ssh.SshDebugLog;
import norterex.LogChannel;
import norterex.LogChannels;

/** JSch's messages: all of them to the SSH debug log when it is on, warnings and errors to the log. */
final class JschLogger implements Logger
{
    private static final LogChannel LOG = LogChannels.get("norterex.ssh");

    JschLogger(NorteRexMain owner)
    {
    }

    @Override
    public boolean isEnabled(int level)
    {
        return level >= WARN || SshDebugLog.isEnabled();
    }

    @Override
    public void log(int level, String message)
    {
        SshDebugLog.log("jsch", message);
        if (level >= WARN)
        {
            LOG.warn("jsch: " + message);
        }
    }
}
