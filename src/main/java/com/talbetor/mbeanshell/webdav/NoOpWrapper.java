/*
 * Milton resource with no backing node that refuses all access: authorise always returns false,
 * both authenticate methods return null, and delete always throws NotAuthorizedException. It
 * carries only a name and a group name, the latter used to build its realm. Listing, content and
 * form calls answer with null, empty output or a one-second cache age.
 */
package com.talbetor.mbeanshell.webdav;

import io.milton.http.Auth;
import io.milton.http.FileItem;
import io.milton.resource.PostableResource;
import io.milton.http.Range;
import io.milton.http.Request;
import io.milton.http.Response;
import io.milton.http.exceptions.BadRequestException;
import io.milton.http.exceptions.ConflictException;
import io.milton.http.exceptions.NotAuthorizedException;
import io.milton.http.http11.auth.DigestResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

public class NoOpWrapper extends NodeWrapper implements ReadOnlyFolderResource, PostableResource {
    private final String groupName;
    private final String name;

    public NoOpWrapper(final String groupName, final ResourceType type, final String name) {
        // A null node is passed, so any inherited method that reads getNode() has to be overridden
        // here; getName, getUniqueId and getRealm are.
        super(null, type);
        this.groupName = groupName;
        this.name = name;
    }

    @Override public boolean authorise(final Request request, final Request.Method method, final Auth auth) { return false; }

    @Override public Object authenticate(final String user, final String password) { return null; }

    @Override public Object authenticate(final DigestResponse digestRequest) { return null; }

    @Override public String getName() { return name; }

    /**
     * No node, so no id: Milton's ETag generator asks for one even on an unauthenticated OPTIONS.
     */
    @Override public String getUniqueId() { return null; }

    private String getGroupName() { return groupName; }

    /**
     * Built from the stored group name, because the inherited version reads the user context
     * through the node, which is null here.
     */
    @Override public String getRealm() { return getRealm(getGroupName()); }

    @Override public void delete() throws NotAuthorizedException, ConflictException, BadRequestException {
        throw new NotAuthorizedException(this);
    }

    @Override public NodeWrapper child(final String childName) { return null; }

    @Override public List<? extends NodeWrapper> getChildren() { return null; }

    /**
     * Clients may cache the response for one second only.
     */
    @Override public Long getMaxAgeSeconds(final Auth auth) { return 1L; }

    @Override public String getContentType(final String accepts) { return Response.ContentType.HTTP.toString(); }

    @Override public Long getContentLength() { return null; }

    /**
     * Writes nothing, so the body is always empty.
     */
    @Override public void sendContent(final OutputStream out,
                                      final Range range,
                                      final Map<String, String> requestParams,
                                      final String contentType)
            throws IOException, NotAuthorizedException, BadRequestException {}

    @Override public String processForm(final Map<String, String> parameters, final Map<String, FileItem> files)
            throws BadRequestException, NotAuthorizedException, ConflictException {
        return null;
    }
}
