/*
 * Combines the GET and PROPFIND interfaces that read-only file wrappers implement.
 */
package com.talbetor.mbeanshell.webdav;

import io.milton.resource.GetableResource;
import io.milton.resource.PropFindableResource;

public interface ReadOnlyFileResource
        extends GetableResource,
                PropFindableResource
{
}
