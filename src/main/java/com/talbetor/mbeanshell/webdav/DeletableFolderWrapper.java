package com.talbetor.mbeanshell.webdav;

import com.bradmcevoy.http.DeletableResource;
import com.bradmcevoy.http.LockableResource;
import com.bradmcevoy.http.exceptions.BadRequestException;
import com.bradmcevoy.http.exceptions.ConflictException;
import com.bradmcevoy.http.exceptions.NotAuthorizedException;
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
            throw new BadRequestException(this, e.getBaseMessage());
        }
    }
}
