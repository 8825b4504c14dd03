package com.talbetor.mbeanshell.webdav;

import com.bradmcevoy.http.Auth;
import com.bradmcevoy.http.FileItem;
import com.bradmcevoy.http.PostableResource;
import com.bradmcevoy.http.Range;
import com.bradmcevoy.http.Request;
import com.bradmcevoy.http.Response;
import com.bradmcevoy.http.exceptions.BadRequestException;
import com.bradmcevoy.http.exceptions.ConflictException;
import com.bradmcevoy.http.exceptions.NotAuthorizedException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

/**
 * Empty placeholder resource: it denies every request, has no children and sends no content.
 */
public class NoOpWrapper extends NodeWrapper implements ReadOnlyFolderResource, PostableResource {
    private final String groupName;
    private final String name;

    /**
     * No node is given, so any inherited method that reads the node must not be called on this
     * wrapper.
     */
    public NoOpWrapper(final String groupName, final ResourceType type, final String name) {
        super(null, type);
        this.groupName = groupName;
        this.name = name;
    }

    @Override public boolean authorise(final Request request, final Request.Method method, final Auth auth) { return false; }

    @Override public String getName() { return name; }

    private String getGroupName() { return groupName; }

    /**
     * Realm comes from the group name passed in, since there is no node to get a user context
     * from.
     */
    @Override public String getRealm() { return getRealm(getGroupName()); }

    @Override public void delete() throws NotAuthorizedException, ConflictException, BadRequestException {
        throw new NotAuthorizedException(this);
    }

    @Override public NodeWrapper child(final String childName) { return null; }

    /**
     * Returns null, not an empty list, so callers have to check for it.
     */
    @Override public List<? extends NodeWrapper> getChildren() { return null; }

    @Override public Long getMaxAgeSeconds(final Auth auth) { return 1L; }

    @Override public String getContentType(final String accepts) { return Response.ContentType.HTTP.toString(); }

    @Override public Long getContentLength() { return null; }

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
