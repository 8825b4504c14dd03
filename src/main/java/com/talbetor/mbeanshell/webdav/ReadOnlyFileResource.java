package com.talbetor.mbeanshell.webdav;

import com.bradmcevoy.http.GetableResource;
import com.bradmcevoy.http.PropFindableResource;

/**
 * Marker type for leaf resources that can only be read and listed in PROPFIND.
 */
public interface ReadOnlyFileResource
        extends GetableResource,
                PropFindableResource
{
}
