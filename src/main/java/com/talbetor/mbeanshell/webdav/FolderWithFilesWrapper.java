/*
 * Base for folder resources whose page either lists its child files or, when the request names one
 * in the elem parameter, shows that single file through a subclass's displayFile. printMiddle
 * chooses between the two views and falls back to the listing, showing the error text, when
 * displayFile throws. getFile resolves a named child from the local tree first and then through
 * the user session. getUrlForElement builds the links that carry element, mode, messages and
 * arguments from one form page to the next.
 */
package com.talbetor.mbeanshell.webdav;

import io.milton.resource.PostableResource;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.talbetor.bridge.client.UserSession;
import com.talbetor.bridge.client.UserSessionClient;
import com.talbetor.jmx.MBean;
import com.talbetor.mbeanshell.grammar.MBeanShellException;
import com.talbetor.mbeanshell.tree.GenericFile;
import com.talbetor.mbeanshell.tree.GenericFolder;
import com.talbetor.mbeanshell.tree.GenericNode;
import com.melrotia.abob.common.ObjectBridgeException;
import com.melrotia.html.HTML;
import com.melrotia.html.Page;
import com.melrotia.util.Utils;

import java.util.List;
import java.util.Map;

import org.apache.log4j.helpers.Transform;

public abstract class FolderWithFilesWrapper<T extends GenericFile<MBean>>
        extends ReadOnlyFolderWrapper
        implements PostableResource {
    protected FolderWithFilesWrapper(GenericFolder folder, ResourceType type) {
        super(folder, type, null);
    }

    public static enum FormMode {
        Display, Edit, Invoke, Results;

        /**
         * Any name that is not exactly a constant yields Display, including null (valueOf throws);
         * e.g. "edit" in lower case gives Display.
         */
        public static FormMode getMode(final String name) {
            try {
                return valueOf(name);
            } catch (Throwable e) {
                return Display;
            }
        }

        /**
         * Moves inc places along the declared order, and stepping off either end yields Display,
         * e.g. Invoke.nextMode() is Results, while Results.nextMode() and Display.nextMode(-1) are
         * Display.
         */
        public FormMode nextMode(final int inc) {
            try {
                return values()[ordinal() + inc];
            } catch (Throwable e) {
                return Display;
            }
        }

        public FormMode nextMode() { return nextMode(1); }
    }

    /**
     * Null or empty becomes the literal text "null", so a blank field is passed on as that word.
     */
    protected String getArgValue(final String val) {
        return Strings.isNullOrEmpty(val) ? "null" : val;
    }

    protected String getUrlForElement(final Map<String, String> requestParams,
                                      final FormMode mode) {
        return getUrlForElement(requestParams, null, mode, null, null);
    }

    /**
     * Parameters go in this order: elem copied from the current request (possibly null), mode,
     * then systemMsg and results only when non-empty, then each vararg as arg0, arg1 and so on.
     * E.g. args ("a","b") add arg0=a and arg1=b. The base is nextUrl when given, else this
     * wrapper's own URL.
     */
    protected String getUrlForElement(final Map<String, String> requestParams,
                                      final String nextUrl,
                                      final FormMode mode,
                                      final String systemMsg,
                                      final String results,
                                      final String... args) {
        final List<String> list = Lists.newArrayList(Utils.encode(FORM_ELEMENT, requestParams.get(FORM_ELEMENT)),
                                                     Utils.encode(FORM_MODE, mode.name()));

        if (!Strings.isNullOrEmpty(systemMsg))
            list.add(Utils.encode(SYSTEM_MSG, systemMsg));

        if (!Strings.isNullOrEmpty(results))
            list.add(Utils.encode(RESULTS, results));

        int i = 0;
        for (final String arg : args)
            list.add(Utils.encode(FORM_ARG + i++, arg));

        return HTML.url(Strings.isNullOrEmpty(nextUrl) ? getUrl() : nextUrl,
                        list.toArray(new String[list.size()]));
    }

    /**
     * A child already loaded under this folder wins; otherwise the session is asked for
     * folder-path/name of this wrapper's resource type. Any count but exactly one, including none,
     * becomes an Invalid element error, and bridge failures are rethrown with their base message.
     */
    protected T getFile(final String name) throws MBeanShellException {
        T file = (T)getNode().getChild(name);
        if (file != null)
            return file;

        // Not cached locally, so ask the session for the node
        final WebDavUserContext userContext = getUserContext();
        final String path = String.format("%s/%s", getNode().asPath().toString(), name);
        try {
            final UserSessionClient userSessionClient = UserSession.getSingleton().getUserSessionClient();
            final List<? extends GenericNode> nodes = userSessionClient.getNodes(userContext,
                                                                                 path,
                                                                                 getResourceType());
            if (nodes.size() != 1)
                throw new MBeanShellException(String.format("Invalid element %s", name));
            return (T)nodes.get(0);
        } catch (ObjectBridgeException e) {
            throw new MBeanShellException(e.getBaseMessage());
        }
    }

    /**
     * A systemMsg parameter seeds the error text. When elem is present the single-file view is
     * tried, and only if it throws does the listing render, showing that exception's message
     * instead.
     */
    protected NodeWrapper printMiddle(final Page page) {
        final Map<String, String> requestParams = page.getRequestParams();
        String errorMsg = null;
        if (requestParams.containsKey(SYSTEM_MSG))
            errorMsg = requestParams.get(SYSTEM_MSG);

        if (requestParams.containsKey(FORM_ELEMENT)) {
            try {
                displayFile(page);
                return this;
            } catch (MBeanShellException e) {
                errorMsg = e.getMessage();
            }
        }
        displayFiles(page, errorMsg);

        return this;
    }

    protected abstract void displayFile(final Page page) throws MBeanShellException;

    /**
     * After the context, an HTML-escaped error line and the home and parent links, each child
     * becomes a row of its three columns separated by empty cells of width 5.
     */
    protected void displayFiles(final Page page, final String errorMsg) {
        printContext(page);

        if (!Strings.isNullOrEmpty(errorMsg))
            page.text("Error: [%s]", Transform.escapeTags(errorMsg)).br();

        page.beginList(false)
            .listItem(HTML.href(getRootNode().asWrapper(getResourceType()).getUrl(), HOME_FOLDER))
            .listItem(getParentHRef(getNode().getParent(),
                                    getNode().getParent().asWrapper(getResourceType())
                                             .getUrl())).br();

        page.beginTable();
        for (final NodeWrapper wrapper : getChildren())
            page.row(HTML.rowItem(HTML.listItem(wrapper.getHref(wrapper.getNode().getColumn1()))),
                     HTML.rowItem(5, ""),
                     HTML.rowItem(wrapper.getNode().getColumn2()),
                     HTML.rowItem(5, ""),
                     HTML.rowItem(wrapper.getNode().getColumn3()));
        page.endTable().endList(false);
    }
}
