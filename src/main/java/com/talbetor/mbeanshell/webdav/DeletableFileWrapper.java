package com.talbetor.mbeanshell.webdav;

import com.bradmcevoy.http.DeletableResource;
import com.bradmcevoy.http.LockableResource;
import com.bradmcevoy.http.exceptions.BadRequestException;
import com.bradmcevoy.http.exceptions.ConflictException;
import com.bradmcevoy.http.exceptions.NotAuthorizedException;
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
            throw new BadRequestException(this, e.getBaseMessage());
        }
    }
}
