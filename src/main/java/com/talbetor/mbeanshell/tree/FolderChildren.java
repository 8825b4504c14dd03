/*
 * Registry of FolderChild entries keyed by element name, numbering each entry in the order it is
 * added.
 */
package com.talbetor.mbeanshell.tree;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class FolderChildren implements Serializable {

    private static final long serialVersionUID = 8831457796849285837L;
    private int cnt = 0;
    private final Map<String, FolderChild> children = Maps.newHashMap();

    public FolderChildren(FolderChild... args) {
        add(args);
    }

    public void add(FolderChild... args) {
        for (FolderChild child : args) {
            getChildren().put(child.getElementName(), child);
            // cnt keeps rising across add calls, so a duplicate name replaces the earlier entry
            // with a fresh order: adding a, b, a leaves b at 1 and a at 2.
            child.setFolderOrder(cnt++);
        }
    }

    public Map<String, FolderChild> getChildren() { return this.children; }

    public List<String> getNames() {
        // The name order follows the HashMap, not folderOrder.
        return Lists.newArrayList(getChildren().keySet());
    }

    public FolderChild getChild(String name) {
        return getChildren().get(name);
    }

}
