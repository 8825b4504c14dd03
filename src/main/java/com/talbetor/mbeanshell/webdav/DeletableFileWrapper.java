/*
 * A read-only file resource that can also be deleted and locked through WebDAV. The delete goes to
 * the client proxy session's user session client for this user context and node. A bridge failure
 * becomes a Milton BadRequestException carrying the bridge's base message.
 */
package com.talbetor.mbeanshell.webdav;

import io.milton.resource.DeletableResource;
import io.milton.resource.LockableResource;
import io.milton.http.exceptions.BadRequestException;
import io.milton.http.exceptions.ConflictException;
import io.milton.http.exceptions.NotAuthorizedException;
import com.talbetor.mbeanshell.tree.GenericFile;
import com.melrotia.abob.common.ObjectBridgeException;

public class DeletableFileWrapper extends ReadOnlyFileWrapper implements DeletableResource, LockableResource
{
    public DeletableFileWrapper(final GenericFile<?> node, final ResourceType type)
    {
        super(node, type);
    }

    @Override
    public void delete() throws NotAuthorizedException, ConflictException, BadRequestException
    {
        try
        {
            WebDavServer.getSingleton().getClientProxySession().getUserSessionClient().deleteNode(this.getUserContext(), this.getNode());
        }
        catch (final ObjectBridgeException e)
        {
            // Reporting the failure as a bad request lets the servlet's bad-request handling
            // answer the client.
            throw new BadRequestException(this, e.getBaseMessage());
        }
    }
}
