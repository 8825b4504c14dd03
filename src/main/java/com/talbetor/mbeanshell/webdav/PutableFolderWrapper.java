/*
 * Gives a generic folder the WebDAV put entry point on top of the read-only folder behaviour, with
 * no error message. createNew returns null for every upload and does not read the name, stream,
 * length or content type it is given.
 */
package com.talbetor.mbeanshell.webdav;

import io.milton.resource.PutableResource;
import io.milton.http.exceptions.BadRequestException;
import io.milton.http.exceptions.ConflictException;
import io.milton.http.exceptions.NotAuthorizedException;
import com.talbetor.mbeanshell.tree.GenericFolder;

import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;

public class PutableFolderWrapper
        extends ReadOnlyFolderWrapper
        implements PutableResource
{
    private static final Logger logger = Logger.getLogger(PutableFolderWrapper.class);

    public PutableFolderWrapper(final GenericFolder resource, final ResourceType resourceType)
    {
        super(resource, resourceType, null);
    }

    public NodeWrapper createNew(final String newName,
                                 final InputStream inputStream,
                                 final Long length,
                                 final String contentType)
            throws IOException, ConflictException, NotAuthorizedException, BadRequestException
    {
        return null;
    }
}
