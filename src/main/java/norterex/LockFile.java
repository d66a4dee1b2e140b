package norterex;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * An operating-system lock on a file, held until the process ends (the file names its process
 * id). A process that dies releases it, so a left-over file never blocks a start.
 */
public final class LockFile {
    private static final LogChannel LOG = LogChannels.get("norterex.lock");
    // the cleaner of an unreachable channel would close it and so drop the lock
    private static final Set<FileChannel> HELD = ConcurrentHashMap.newKeySet();

    private final File file;
    private boolean held;

    public LockFile(@NotNull File file) {
        this.file = file;
    }

    /**
     * Takes the lock if nobody holds it, without waiting.
     *
     * @param createDirectory create the missing parent folder first
     * @param warnIfHeld      log a warning if another holder keeps it
     */
    public synchronized boolean tryAcquire(boolean createDirectory, boolean warnIfHeld) {
        if (held) {
            return true;
        }
        try {
            if (createDirectory) {
                Files.createDirectories(file.getAbsoluteFile().getParentFile().toPath());
            }
            final FileChannel channel = FileChannel.open(file.toPath(), StandardOpenOption.CREATE, StandardOpenOption.WRITE);
            FileLock lock = null;
            try {
                lock = channel.tryLock();
            }
            catch (OverlappingFileLockException ex) {
                // another LockFile of this process holds it
            }
            if (lock == null) {
                channel.close();
                if (warnIfHeld) {
                    LOG.warn(file + " is held by another instance");
                }
                return false;
            }
            channel.truncate(0).write(ByteBuffer.wrap((ProcessHandle.current().pid() + "\n").getBytes()));
            return held = HELD.add(channel);
        }
        catch (IOException ex) {
            LOG.warn("cannot lock " + file, ex);
            return false;
        }
    }

    /** Waits up to ten seconds for the holder to let go, as an instance asked to exit does. */
    public boolean acquire(boolean createDirectory) {
        for (int attempt = 0; attempt < 100; attempt++) {
            if (tryAcquire(createDirectory, attempt == 99)) {
                return true;
            }
            Sleeper.sleep(0.1);
        }
        return false;
    }
}
