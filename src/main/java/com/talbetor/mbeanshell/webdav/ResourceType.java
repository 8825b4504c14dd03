/*
 * Names the two ways a node is served, each with a URL prefix and path; WebDav gets prefix
 * "/webdav" and path "/webdav/".
 */
package com.talbetor.mbeanshell.webdav;

public enum ResourceType
{
    WebDav("webdav"),
    Json("json");

    private final String prefix;
    private final String path;

    private ResourceType(final String prefix)
    {
        this.prefix = "/" + prefix;
        this.path = prefix() + "/";
    }

    public String prefix()
    {
        return this.prefix;
    }

    public String path()
    {
        return this.path;
    }

    public boolean isJsonResource()
    {
        return this == Json;
    }

    public boolean isWebDavResource()
    {
        return this == WebDav;
    }
}
