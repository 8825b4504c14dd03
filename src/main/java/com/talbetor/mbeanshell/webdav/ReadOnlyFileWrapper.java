/*
 * Exposes one tree file as a read-only resource whose bytes come from the wrapped node. For WebDav
 * it sends the node's WebDAV value; otherwise it sends the node's JSON rendering for the request
 * parameters. Length and content type come from the node, and the node's file-name suffix is added
 * to the name.
 */
package com.talbetor.mbeanshell.webdav;

import io.milton.http.Auth;
import io.milton.http.Range;
import io.milton.http.exceptions.BadRequestException;
import io.milton.http.exceptions.NotAuthorizedException;
import com.talbetor.mbeanshell.tree.GenericFile;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import static com.talbetor.mbeanshell.webdav.ResourceType.WebDav;

public class ReadOnlyFileWrapper
        extends NodeWrapper
        implements ReadOnlyFileResource
{
    public ReadOnlyFileWrapper(final GenericFile<?> resource, final ResourceType resourceType)
    {
        super(resource, resourceType);
    }

    @Override
    public String getName()
    {
        return super.getName() + getNode().getFileNameSuffix();
    }

    @Override
    public GenericFile<?> getNode()
    {
        // The constructor only accepts a GenericFile, so this cast matches the stored node.
        return (GenericFile) super.getNode();
    }

    public Long getContentLength()
    {
        return getNode().getContentLength();
    }

    public void sendContent(final OutputStream out,
                            final Range range,
                            final Map<String, String> requestParams,
                            final String contentType)
            throws IOException, NotAuthorizedException, BadRequestException
    {
        if (getResourceType() == WebDav) {
            final String val = getNode().getWebDavValue(false);
            // getBytes() encodes with the platform's default charset.
            out.write(val.getBytes());
            out.flush();
        }
        else {
            final String json = getNode().asJsonValue(requestParams);
            out.write(json.getBytes());
            out.flush();
        }
    }

    public Long getMaxAgeSeconds(final Auth auth)
    {
        // A one-second max age lets clients cache only briefly, so values that change are fetched
        // again soon.
        return 1L;
    }

    public String getContentType(final String accepts)
    {
        return getNode().getContentType(accepts);
    }
}
