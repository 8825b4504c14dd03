/*
 * Pairs a child element name with the function that builds its node, plus a position that
 * FolderChildren assigns in insertion order.
 */
package com.talbetor.mbeanshell.tree;

import java.io.Serializable;

public class FolderChild implements Serializable {

    private static final long serialVersionUID = 1941987484560691948L;
    private int folderOrder = 0;

    private final String elementName;
    /**
     * Transient, so a deserialized copy holds a null function.
     */
    private final transient NewChildFunction newChildFunction;


    public FolderChild(String elementName, NewChildFunction newChildFunction) {
        this.elementName = elementName;
        this.newChildFunction = newChildFunction;
    }

    public String getElementName() { return this.elementName; }

    public NewChildFunction getNewChildFunction() { return this.newChildFunction; }

    public void setFolderOrder(int folderOrder) { this.folderOrder = folderOrder; }

    public int getFolderOrder() { return this.folderOrder; }
}
