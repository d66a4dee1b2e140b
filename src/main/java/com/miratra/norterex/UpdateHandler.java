package com.miratra.norterex;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import norterex.ControlFile;
import norterex.ControlFileEntry;
import norterex.FileUtils;
import norterex.HttpClientProvider;
import norterex.LicenseInfo;
import norterex.TaskExecutor;
import norterex.UiErrorHandler;
import norterex.UpdateCheckResult;
import norterex.UpdaterPaths;

/**
 * Downloads a build the update check found, for the install at the next start. The licence is the
 * caller's: the check already required one in force.
 */
public final class UpdateHandler
{
    private final TaskExecutor executor;
    private final UiErrorHandler errorHandler;

    public UpdateHandler(LicenseInfo license, TaskExecutor executor, UiErrorHandler errorHandler)
    {
        this.executor = executor;
        this.errorHandler = errorHandler;
    }

    /** Only an installation takes a build, not a build from source. */
    public boolean canInstall(UpdateCheckResult result)
    {
        return result.getFilesUrl() != null && UpdaterPaths.isAvailable();
    }

    /** In the background; "&lt;build&gt;.control" gets its name last, so only a complete download is pending. */
    public void download(UpdateCheckResult result)
    {
        executor.execute(() ->
        {
            try
            {
                final File directory = result.getEnvironment().getDownloadLocation();
                FileUtils.createDirectories(directory);
                final File part = fetch(result, result.getBuild() + ".control", new File(directory, result.getBuild() + ".part"));
                for (ControlFileEntry entry : ControlFile.read(part).getEntries())
                {
                    if (entry.getValue() != null && !new File(directory, entry.getValue()).isFile())
                    {
                        fetch(result, entry.getValue(), new File(directory, entry.getValue()));
                    }
                }
                FileUtils.moveFile(part.toPath(), new File(directory, result.getBuild() + ".control").toPath());
            }
            catch (IOException | InterruptedException ex)
            {
                errorHandler.handle(ex);
            }
        });
    }

    private static File fetch(UpdateCheckResult result, String name, File target) throws IOException, InterruptedException
    {
        final int status = HttpClientProvider.DEFAULT.getClient().send(HttpRequest.newBuilder(
            URI.create(result.getFilesUrl()).resolve(name)).build(), HttpResponse.BodyHandlers.ofFile(target.toPath())).statusCode();
        if (status != 200)
        {
            FileUtils.delete(target);
            throw new IOException("Downloading " + name + " failed: HTTP " + status);
        }
        return target;
    }
}
