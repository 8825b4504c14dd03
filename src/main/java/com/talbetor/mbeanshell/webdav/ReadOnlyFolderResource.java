/*
 * Groups the GET, PROPFIND, collection and delete interfaces, so a read-only folder can be listed
 * and fetched, and can refuse deletion.
 */
package com.talbetor.mbeanshell.webdav;

import io.milton.resource.CollectionResource;
import io.milton.resource.DeletableResource;
import io.milton.resource.GetableResource;
import io.milton.resource.PropFindableResource;

public interface ReadOnlyFolderResource
        extends GetableResource,
                PropFindableResource,
                CollectionResource,
                DeletableResource
{
}
