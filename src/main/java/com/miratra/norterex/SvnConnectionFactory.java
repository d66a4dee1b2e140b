/*
 * Wraps another SVNKit connection factory: creating a connection logs the repository location at
 * debug level and then delegates, while the send-all-for-diff decision is passed through
 * unchanged.
 */
package com.miratra.norterex;

import norterex.LogChannel;
import norterex.LogChannels;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.internal.io.dav.http.IHTTPConnection;
import org.tmatesoft.svn.core.internal.io.dav.http.IHTTPConnectionFactory;
import org.tmatesoft.svn.core.io.SVNRepository;

/** SVNKit's HTTP connections: made by the delegate, each logged. */
final class SvnConnectionFactory implements IHTTPConnectionFactory
{
    /**
     * One channel for all instances.
     */
    private static final LogChannel LOG = LogChannels.get("norterex.svn");

    /**
     * Every call ends in this factory, so its results and SVNExceptions reach the caller
     * unchanged.
     */
    private final IHTTPConnectionFactory delegate;

    SvnConnectionFactory(NorteRexMain owner, IHTTPConnectionFactory delegate)
    {
        this.delegate = delegate;
    }

    @Override
    public IHTTPConnection createHTTPConnection(SVNRepository repository) throws SVNException
    {
        LOG.debug("HTTP connection to " + repository.getLocation());
        return delegate.createHTTPConnection(repository);
    }

    @Override
    public boolean useSendAllForDiff(SVNRepository repository) throws SVNException
    {
        return delegate.useSendAllForDiff(repository);
    }
}
