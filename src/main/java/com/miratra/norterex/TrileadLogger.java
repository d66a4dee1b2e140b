package com.miratra.norterex;

import com.miratra.dvcs.transport.ssh.SshDebugLog;
import com.trilead.ssh2.DebugLogger;

/** Trilead's debug messages go to the SSH debug log when it is on. */
final class TrileadLogger implements DebugLogger
{
    TrileadLogger(NorteRexMain owner)
    {
    }

    @Override
    public void log(int level, String className, String message)
    {
        SshDebugLog.log("trilead " + className, message);
    }
}
