package com.talbetor.mbeanshell.webdav;

import com.bradmcevoy.http.CollectionResource;
import com.bradmcevoy.http.DeletableResource;
import com.bradmcevoy.http.GetableResource;
import com.bradmcevoy.http.PropFindableResource;

/**
 * Folder type for read-only browsing. It includes DeletableResource so that delete can refuse with
 * NotAuthorizedException.
 */
public interface ReadOnlyFolderResource
        extends GetableResource,
                PropFindableResource,
                CollectionResource,
                DeletableResource
{
}
