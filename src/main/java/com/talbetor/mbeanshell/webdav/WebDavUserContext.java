/*
 * Holds one user's name, password, group and path prefixes for the WebDav and JSON trees, plus one
 * cache per resource type of resolved wrappers keyed by adjusted path. The prefixes are built once
 * from the user name. The caches are transient and start null, so initOnClient must run before any
 * cache method, and again after deserialization.
 */
package com.talbetor.mbeanshell.webdav;

import com.google.common.collect.Maps;
import com.talbetor.shellobjects.User;
import com.melrotia.util.Utils;

import java.io.Serializable;
import java.util.Map;

public class WebDavUserContext
    implements Serializable {
    private static final long serialVersionUID = 7157084873029445111L;

    private transient Map<String, NodeWrapper> webdavCachedNodeMap;
    private transient Map<String, NodeWrapper> jsonCachedNodeMap;


    private final String userName;
    private final String password;
    private final long userGroupId;
    private final String userGroupName;
    private final String webdavPathPrefix;
    private final String jsonPathPrefix;

    public WebDavUserContext(final User user) {
        userName = user.getName();
        password = user.getPassword();
        userGroupId = user.getUserGroup().getUserGroupId();
        userGroupName = user.getUserGroup().getName();
        webdavPathPrefix = String.format("%s/%s", ResourceType.WebDav.prefix(), getUserName());
        jsonPathPrefix = String.format("%s/%s", ResourceType.Json.prefix(), getUserName());
    }

    public void initOnClient() {
        webdavCachedNodeMap = Maps.newHashMap();
        jsonCachedNodeMap = Maps.newHashMap();
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public long getUserGroupId() {
        return userGroupId;
    }

    public String getUserGroupName() {
        return userGroupName;
    }

    /**
     * Any type other than WebDav gets the JSON prefix.
     */
    public String getFullPathPrefix(final ResourceType type) {
        return (type == ResourceType.WebDav) ? webdavPathPrefix : jsonPathPrefix;
    }

    private Map<String, NodeWrapper> getCachedNodeMap(final ResourceType type) {
        return (type == ResourceType.WebDav) ? webdavCachedNodeMap : jsonCachedNodeMap;
    }

    public boolean inWrapperCache(final String path, final ResourceType type) {
        return getCachedNodeMap(type).containsKey(path);
    }

    public NodeWrapper getCachedWrapper(final String path, final ResourceType type) {
        return getCachedNodeMap(type).get(path);
    }

    /**
     * The map is chosen by the wrapper's own resource type, not by the type the path was requested
     * under.
     */
    public void putWrapperInCache(final String path, final NodeWrapper nodeWrapper) {
        getCachedNodeMap(nodeWrapper.getResourceType()).put(path, nodeWrapper);
    }

    protected boolean isValid(final String host, final String fullPath, final ResourceType type) {
        return fullPath.startsWith(getFullPathPrefix(type));
    }

    /**
     * Expects fullPath to start with the type's prefix, as getResource confirms through isValid
     * before calling this. After the prefix is removed, a path ending in .txt or .html goes to
     * Utils.stripSuffix with that suffix. Any other path gets a trailing slash if it lacks one:
     * "<prefix>/alice/a" becomes "/a/", and the bare prefix becomes "/".
     */
    public String getAdjustedPath(final String fullPath, final ResourceType type) {
        String path = fullPath.substring(getFullPathPrefix(type).length(), fullPath.length());
        if (path.endsWith(".txt")) {
            return Utils.stripSuffix(path, ".txt");
        }
        else if (path.endsWith(".html")) {
            return Utils.stripSuffix(path, ".html");
        }
        else {
            return path.endsWith("/") ? path : path + "/";
        }
    }
}
