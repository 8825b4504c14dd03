/*
 * Serves the HTML form for a single MBean attribute and handles its submission. displayFile reads
 * the "mode", "elem" and optional "systemMsg" request parameters and shows either the getter
 * signature with a read-only value or the setter signature with an editable one. The hidden "mode"
 * field carries the next mode, so each submit moves the form on. processForm runs the setter as a
 * remote statement and answers with the URL to show next, so a failure returns to the edit form
 * with the message and the typed value.
 */
package com.talbetor.mbeanshell.webdav;

import io.milton.http.FileItem;
import com.talbetor.bridge.client.UserSession;
import com.talbetor.bridge.client.UserSessionClient;
import com.talbetor.mbeanshell.grammar.MBeanShellException;
import com.talbetor.mbeanshell.tree.files.AttributeFile;
import com.talbetor.mbeanshell.tree.folders.AttributesFolder;
import com.melrotia.abob.common.ObjectBridgeException;
import com.melrotia.html.HTML;
import com.melrotia.html.Page;
import com.melrotia.util.Utils;

import java.util.Map;

public class AttributesFolderWrapper extends FolderWithFilesWrapper<AttributeFile>
{
    public AttributesFolderWrapper(final AttributesFolder folder, final ResourceType type)
    {
        super(folder, type);
    }

    @Override
    protected void displayFile(final Page page) throws MBeanShellException
    {
        final Map<String, String> requestParams = page.getRequestParams();
        // The requested mode picks the title, the button label and whether the text area can be
        // edited.
        final FormMode mode = FormMode.getMode(requestParams.get("mode"));

        final String fileName = requestParams.get("elem");
        final AttributeFile file = this.getFile(fileName);

        this.printHeader(page, this.getNode().getStatement(requestParams, file), true);

        page
                .beginList(false)
                .listItem(HTML.href(this.getRootNode().asWrapper(this.getResourceType()).getUrl(), "home"))
                .listItem(getParentHRef(this.getNode(), this.getNode().asWrapper(this.getResourceType()).getUrl()))
                .endList(false);

        file.isReadable();
        final boolean writable = file.isWritable();

        final String title;
        final String buttonText;
        final boolean readOnly;

        // Determine what to show based on the mode
        if (mode == FormMode.Edit)
        {
            // For an attribute named Foo of class C, the title reads "void setFoo(C p0)".
            title = String.format("void set%s(%s p0)", fileName, Utils.getClassDesc(file.getType()));
            buttonText = "Invoke Setter";
            readOnly = false;
        }
        else
        {
            title = String.format("%s %s", file.getTypeDesc(), file.getGetter());
            buttonText = "Setter";
            readOnly = true;
        }

        final String editValue;

        // No error message
        if (!requestParams.containsKey("systemMsg"))
        {
            page.text("");
            // An attribute that cannot be read shows an empty value rather than calling its
            // getter.
            editValue = file.isReadable() ? file.getWebDavValue(writable) : "";
        }

        // Error message
        else
        {
            page.text("Error: [%s]", requestParams.get("systemMsg"));
            editValue = requestParams.get("arg0");
        }

        // The text area is fixed at 15 rows by 120 columns, and the submit button is disabled when
        // the attribute cannot be written.
        page
                .br(2)
                .beginForm(true, this.getUrl())
                .beginFieldSet()
                .br()
                .text(title)
                .br(2)
                .textArea("arg0", readOnly, 15, 120, editValue)
                .br()
                .input(Page.InputType.Hidden, "mode", mode.nextMode().name())
                .input(Page.InputType.Hidden, "elem", fileName)
                .input(Page.InputType.Submit, null, buttonText, (writable ? Page.Modifier.None : Page.Modifier.Disabled));

        // Cancel is offered only while editing a writable attribute.
        if (writable && (mode == FormMode.Edit))
            page.input(Page.InputType.Submit, "cancel", "Cancel");

        page
                .br()
                .endFieldSet()
                .endForm();
    }

    public String processForm(final Map<String, String> requestParams, final Map<String, FileItem> files)
    {
        // Cancel is checked before anything else, so it returns to display mode even when no
        // attribute name was sent.
        if (requestParams.containsKey("cancel"))
            return this.getUrlForElement(requestParams, FormMode.Display);

        // Without an attribute name the form returns to display mode with an error and the
        // submitted argument.
        if (!requestParams.containsKey("elem"))
            return this.getUrlForElement(requestParams, null, FormMode.Display, "Missing attribute name", null, getArgValue(requestParams.get("arg0")));

        // Get mode
        final FormMode mode = FormMode.getMode(requestParams.get("mode"));

        switch (mode)
        {
            case Edit:
                return this.getUrlForElement(requestParams, FormMode.Edit);

            // Sends "<mbean statement>.set<elem>(<arg>);" to the user session client under the
            // current user's name. For example, elem "Foo" with argument "5" runs
            // "....setFoo(5);".
            case Invoke:

                final String formArg = getArgValue(requestParams.get("arg0"));

                try
                {
                    // Invoke setter on the value
                    final String name = requestParams.get("elem");
                    final String mbeanStmt = this.getNode().getStatement(requestParams, null);
                    final String stmt = String.format("%s.set%s(%s);", mbeanStmt, name, formArg);
                    final String username = this.getUserContext().getUserName();

                    final UserSessionClient userSessionClient = UserSession.getSingleton().getUserSessionClient();
                    userSessionClient.remoteWebDavStatement(username, stmt);
                }

                catch (final ObjectBridgeException e)
                {
                    // A failed setter returns to edit mode with the error message and the argument
                    // the user typed.
                    return this.getUrlForElement(requestParams, null, FormMode.Edit, e.getBaseMessage(), null, formArg);
                }

                break;

            default:
        }

        // Edit has already returned; a successful invoke and every other mode end up in display
        // mode.
        return this.getUrlForElement(requestParams, FormMode.Display);
    }
}
