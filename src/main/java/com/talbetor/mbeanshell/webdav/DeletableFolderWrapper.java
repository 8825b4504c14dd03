/*
 * A read-only folder resource, carrying an optional error message, that can also be deleted and
 * locked through WebDAV. The delete is passed to the user session client of the server's client
 * proxy session for this user context and node. A bridge failure becomes a BadRequestException
 * with the bridge's base message.
 */
package com.talbetor.mbeanshell.webdav;

import io.milton.resource.DeletableResource;
import io.milton.resource.LockableResource;
import io.milton.http.exceptions.BadRequestException;
import io.milton.http.exceptions.ConflictException;
import io.milton.http.exceptions.NotAuthorizedException;
import com.talbetor.mbeanshell.tree.GenericFolder;
import com.melrotia.abob.common.ObjectBridgeException;

public class DeletableFolderWrapper extends ReadOnlyFolderWrapper implements DeletableResource, LockableResource
{
    public DeletableFolderWrapper(final GenericFolder node, final ResourceType type, final String errorMsg)
    {
        super(node, type, errorMsg);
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
            // The base message becomes the bad-request reason, so the client sees why the folder
            // could not be deleted.
            throw new BadRequestException(this, e.getBaseMessage());
        }
    }
}
