/*
 * Lists a variables folder like the generic folder page, but takes its columns from each child's
 * VariableSummary: the name, the type description and the value description. The header, the home
 * and parent links and the child loading all come from ReadOnlyFolderWrapper.
 */
package com.talbetor.mbeanshell.webdav;

import com.talbetor.mbeanshell.tree.GenericNode;
import com.talbetor.mbeanshell.tree.VariableSummary;
import com.talbetor.mbeanshell.tree.folders.VariablesFolder;
import com.melrotia.html.Page;

import static com.melrotia.html.HTML.href;
import static com.melrotia.html.HTML.listItem;
import static com.melrotia.html.HTML.rowItem;

public class VariablesFolderWrapper
        extends ReadOnlyFolderWrapper
{
    public VariablesFolderWrapper(final VariablesFolder node, final ResourceType resourceType)
    {
        super(node, resourceType, null);
    }

    @Override
    protected NodeWrapper printMiddle(final Page page)
    {
        printContext(page);

        page.beginList(false);
        if (!getNode().isRoot())
            page.listItem(href(getRootNode().asWrapper(getResourceType()).getUrl(), "home"))
                .listItem(getParentHref(getNode()))
                .br();
        page.beginTable();

        for (final NodeWrapper wrapper : getChildren()) {

            final GenericNode node = wrapper.getNode();

            if (node instanceof VariableSummary) {
                final VariableSummary summary = (VariableSummary) node;
                final String name = summary.getName();
                // The name becomes a link only when the summary asks for one; otherwise it is
                // plain text.
                final String href = summary.useHref() ? wrapper.getHref(name) : name;
                page.row(rowItem(listItem(href)),
                         rowItem(5, "", new Object[0]),
                         rowItem(summary.getTypeDesc()),
                         rowItem(5, "", new Object[0]),
                         rowItem(summary.getValueDesc()));
            }
            else {
                // A child that is not a VariableSummary still fills all five cells, showing only
                // its node name, so the table columns stay aligned.
                page.row(rowItem(listItem(wrapper.getNode().getNodeName())),
                         rowItem(""),
                         rowItem(""),
                         rowItem(""),
                         rowItem(""));
            }
        }

        page.endTable()
            .endList(false);

        return this;
    }
}
