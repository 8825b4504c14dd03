/*
 * Holds the tree nodes found for a GetNodesRequest.
 */
package com.talbetor.bridge.msgs.usershell;

import com.talbetor.bridge.msgs.common.ResponseFromServer;
import com.talbetor.mbeanshell.tree.GenericNode;

import java.util.List;

public final class GetNodesResponse extends ResponseFromServer {

    private static final long serialVersionUID = -6723398724091090237L;

    /**
     * null means the lookup failed or never ran. Check the inherited remote exception before using
     * this list.
     */
    private List<? extends GenericNode> nodes = null;

    public GetNodesResponse(final GetNodesRequest request) {
        super(request);
    }

    public List<? extends GenericNode> getNodes() {
        return this.nodes;
    }

    public void setNodes(final List<? extends GenericNode> nodes) {
        this.nodes = nodes;
    }
}
