/*
 * Renders and processes the HTML form that invokes one MBean operation listed in this folder, then
 * runs the call as a remote statement. displayFile picks a mode from the "mode" request parameter.
 * Display, Edit and Invoke show one text area per operation parameter, plus hidden fields that
 * carry the operation, return type and next URL back in the post. Results shows the text the call
 * returned. processForm reads that post, builds "statement.method(args);", runs it under the
 * current user through the user-session client and turns the returned value into text. For HTML it
 * returns the URL to go to next; for JSON it stores the value or error on the node.
 */
package com.talbetor.mbeanshell.webdav;

import io.milton.http.FileItem;
import io.milton.http.exceptions.BadRequestException;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.talbetor.bridge.client.UserSession;
import com.talbetor.bridge.client.UserSessionClient;
import com.talbetor.bridge.msgs.usershell.WebDavStatementResponse;
import com.talbetor.jmx.MBean;
import com.talbetor.jmx.ReturnToParentParent;
import com.talbetor.mbeanshell.grammar.MBeanShellException;
import com.talbetor.mbeanshell.tree.files.OperationFile;
import com.talbetor.mbeanshell.tree.folders.OperationsFolder;
import com.melrotia.abob.common.ObjectBridgeException;
import com.melrotia.html.HTML;
import com.melrotia.html.Page;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import javax.management.MBeanParameterInfo;

import static com.google.common.collect.Lists.newArrayList;
import static com.melrotia.html.HTML.href;
import static com.melrotia.html.Page.InputType.Hidden;
import static com.melrotia.html.Page.InputType.Submit;
import static com.melrotia.util.Utils.adjustLength;
import static com.melrotia.util.Utils.getClassDesc;
import static java.lang.String.format;

public class OperationsFolderWrapper
        extends FolderWithFilesWrapper<OperationFile>
{
    public OperationsFolderWrapper(final OperationsFolder node, final ResourceType resourceType)
    {
        super(node, resourceType);
    }

    /**
     * Draws the page for the operation named by "elem". It reads values that processForm put into
     * the redirect URL, such as systemMsg, the argN values, results and nextUrl.
     */
    @Override
    protected void displayFile(final Page page)
            throws MBeanShellException
    {
        final Map<String, String> requestParams = page.getRequestParams();
        // The operation name may carry a parenthesised signature; getMethodName strips it to the
        // bare method name used in statements and reflection lookups.
        final String operationName = requestParams.get("elem");
        final String methodName = getMethodName(operationName);
        final OperationFile file = getFile(operationName);
        final String returnType = file.getReturnType();
        final FormMode formMode = FormMode.getMode(requestParams.get("mode"));

        // On the results page the header shows the full call with the submitted argN values; on
        // every other page it shows only the folder's statement.
        if (formMode == FormMode.Results)
            printHeader(page, getStatementWithOperation(file, methodName, requestParams), true);
        else
            printHeader(page, getNode().getStatement(requestParams, null), true);

        page.beginList(false)
                .listItem(href(getRootNode().asWrapper(getResourceType()).getUrl(), "home"))
                .listItem(getParentHRef(getNode(), getNode().asWrapper(getResourceType()).getUrl()))
                .endList(false);

        switch (formMode) {
            case Display:
            case Edit:
            case Invoke:
                // systemMsg is present after a failed invoke. It is HTML-escaped before it is
                // placed on the page, and the argN values from that attempt are put back into the
                // text areas (see val below).
                page.text((requestParams.containsKey("systemMsg")) ? format("Error: [%s]",
                                                                          escapeHtml(requestParams.get("systemMsg")))
                                                                   : "")
                    .br(2)
                    .beginForm(true, getUrl())
                    .beginFieldSet()
                    .br()
                    .text(format("%s %s", file.getReturnType(), operationName))
                    .br(2);

                page.beginTable();

                final String interfaceName = file.getInterfaceName();

                final MBeanParameterInfo[] params = file.getOperationParams();
                for (int i = 0; i < params.length; i++) {
                    // Each row holds the type, the name, an editable text area named argI and help
                    // text. The argI names must match what getArgList and
                    // getStatementWithOperation read back by index.
                    final String paramName = HTML.rowItem(MBean.getParamName(interfaceName, params, methodName, i));
                    final String type = HTML.rowItem(getClassDesc(params[i].getType()));
                    final String val = requestParams.containsKey("systemMsg") ? requestParams.get("arg" + i) : "";
                    final String textarea = HTML.rowItem(HTML.textArea("arg" + i, false, 2, 80, val));
                    final String helpText = HTML.rowItem(MBean.getHelpText(file, methodName, i));

                    page.row(type, paramName, textarea, helpText);
                }

                page.endTable();

                // nextUrl is non-null only when the interface method carries ReturnToParentParent.
                // In that case gotoParent is also sent, and processForm then passes the full
                // results text along.
                final String nextUrl = getNextUrl(file, methodName);
                final boolean gotoParent = (nextUrl != null);

                page.br()
                    .input(Hidden, "mode", FormMode.Invoke.name())
                    .input(Hidden, "elem", operationName)
                    .input(Hidden, "returnType", returnType)
                    .input(Hidden, "nextUrl", (nextUrl == null) ? getUrl() : nextUrl);
                if (gotoParent)
                    page.input(Hidden, "gotoParent", "" + gotoParent);
                // The unnamed submit posts without a "cancel" key, so processForm goes on to
                // invoke the operation. The "cancel" button makes processForm return this folder's
                // URL.
                page.input(Submit, null, "Invoke Operation")
                    .input(Submit, "cancel", "Cancel")
                    .br()
                    .endFieldSet()
                    .endForm();
                break;

            case Results:

                // The results form posts to the nextUrl carried in the request; when that is
                // missing or empty it posts to this folder.
                String nURL = requestParams.get("nextUrl");
                if (Strings.isNullOrEmpty(nURL))
                    nURL = getUrl();

                page.br(2)
                    .beginForm(true, nURL)
                    .beginFieldSet()
                    .br()
                    .text("Result of type %s ", file.getReturnType())
                    .br(2);

                page.beginTable();

                // This is the results text that processForm placed in the redirect URL, after
                // passing it through adjustLength with 1024.
                final String results = requestParams.get("results");
                final String textarea = HTML.rowItem(HTML.textArea("results", true, 10, 120, results));

                page.row(textarea);

                page.endTable();

                // Continue posts "continue", and processForm answers it with a URL that goes back
                // to Invoke mode.
                page.br()
                    .input(Hidden, "mode", FormMode.Display.name())
                    .input(Hidden, "continue", "true")
                    .input(Submit, null, "Continue")
                    .br()
                    .endFieldSet()
                    .endForm();

                break;
            default:
                break;
        }
    }

    /**
     * Handles a posted invoke form, or a JSON request, and returns the URL to redirect to; it
     * returns null when a JSON call succeeds. The cancel and continue checks apply only to
     * non-JSON requests, so a JSON request always goes on to invoke.
     */
    public String processForm(final Map<String, String> requestParams,
                              final Map<String, FileItem> files)
            throws BadRequestException
    {
        if (!isJsonResource() && requestParams.containsKey("cancel")) {
            return getUrl(); // Abort
        }
        else if (!isJsonResource() && requestParams.containsKey("continue")) {
            return getUrlForElement(requestParams, getUrl(), FormMode.Invoke, null, null);
        }
        else {
            // Without "elem" there is nothing to call. For JSON the message is stored on the node
            // and a BadRequestException is thrown; for HTML the user is sent back to Invoke mode
            // with the message.
            if (!requestParams.containsKey("elem")) {
                // ERROR: missing element name
                final String error = "Missing operation name.";
                if (isJsonResource()) {
                    getNode().setJsonErrorMsg(error);
                    throw new BadRequestException(this, error);
                }
                else {
                    return getUrlForElement(requestParams, getUrl(), FormMode.Invoke, error, null);
                }
            }

            // The arguments are read in index order from arg0, arg1, and so on, so their order
            // matches the operation's parameter list.
            final List<String> formArgs = getArgList(requestParams);
            final String operationName = requestParams.get("elem");
            final String methodName = getMethodName(operationName);
            final String returnType = requestParams.get("returnType");
            final boolean gotoParent = requestParams.containsKey("gotoParent");
            final String nextUrl = requestParams.containsKey("nextUrl") ? requestParams.get("nextUrl") : getUrl();

            final String results;
            // Try to invoke method
            try {
                // Construct arg list
                final StringBuilder argbuf = new StringBuilder();
                // Empty or missing values become the literal null. For example, the values "5", ""
                // and "x" give "5, null, x", so the statement reads stmt.m(5, null, x);.
                for (final String formArg : formArgs) {
                    if (argbuf.length() > 0)
                        argbuf.append(", ");
                    if (Strings.isNullOrEmpty(formArg))
                        argbuf.append("null");
                    else
                        argbuf.append(formArg);
                }
                final String args = argbuf.toString();

                final String mbeanStmt = getNode().getStatement(requestParams, null);
                // The argument text is put into the statement unquoted, so a string argument has
                // to be typed with its own quotes in the form.
                final String statement = format("%s.%s(%s);", mbeanStmt, methodName, args);

                final String username = getUserContext().getUserName();
                final UserSessionClient userSessionClient = UserSession.getSingleton().getUserSessionClient();
                // The statement runs remotely under the current user's name; a failure arrives as
                // the ObjectBridgeException handled below.
                final WebDavStatementResponse resp = userSessionClient.remoteWebDavStatement(username, statement);

                // Check results
                final Object object = resp.getResultValue();

                // A null result stays null. An array is written one element per line, so {1, 2}
                // becomes "1\n2\n". Any other object uses its toString().
                if (object == null)
                    results = null;
                else if (object.getClass().isArray()) {
                    final StringBuilder sbuf = new StringBuilder();
                    for (int i = 0; i < Array.getLength(object); i++)
                        sbuf.append(format("%s\n", Array.get(object, i)));
                    results = sbuf.toString();
                }
                else {
                    results = object.toString();
                }

                // The value is stored for both resource types, but only the JSON path reads it
                // back after this method.
                getNode().setJsonReturnValue(results);
            }
            catch (ObjectBridgeException e) {
                if (isJsonResource()) {
                    getNode().setJsonErrorMsg(e.getBaseMessage());
                    throw new BadRequestException(this, e.getBaseMessage());
                }
                else {
                    return getUrlForElement(requestParams, getUrl(), FormMode.Invoke, e.getBaseMessage(),
                                            null, formArgs.toArray(new String[formArgs.size()]));
                }
            }

            if (isJsonResource())
                return null;

            // A void operation skips the results page and goes straight to nextUrl. Otherwise the
            // results page receives the text passed through adjustLength with 1024, and it also
            // gets the full text when gotoParent was posted.
            if (returnType != null && returnType.equals("void"))
                return nextUrl;
            else
                return getUrlForElement(requestParams, nextUrl, FormMode.Results,
                                        gotoParent ? results : null, adjustLength(results, 1024),
                                        formArgs.toArray(new String[formArgs.size()]));
        }
    }

    /**
     * Escapes the five HTML-significant characters, so an input of a<b comes out as a&lt;b. A null
     * input returns null.
     */
    private static String escapeHtml(final String text)
    {
        if (text == null)
            return null;
        // The buffer starts at the input length, which fits text that has no escapes.
        final StringBuilder sbuf = new StringBuilder(text.length());
        for (final char c : text.toCharArray()) {
            switch (c) {
                case '&':
                    sbuf.append("&amp;");
                    break;
                case '<':
                    sbuf.append("&lt;");
                    break;
                case '>':
                    sbuf.append("&gt;");
                    break;
                case '"':
                    sbuf.append("&quot;");
                    break;
                case '\'':
                    sbuf.append("&#39;");
                    break;
                default:
                    sbuf.append(c);
                    break;
            }
        }
        return sbuf.toString();
    }

    /**
     * Returns the text before the first "(", so "reset(int)" gives "reset"; a name without "(" is
     * returned unchanged. A null name throws NullPointerException.
     */
    public static String getMethodName(final String operationName)
    {
        return operationName.contains("(") ? operationName.substring(0, operationName.indexOf("(")) : operationName;
    }

    /**
     * Returns the parent's parent URL only when the interface method carries ReturnToParentParent.
     * It also returns null when there is no interface name, or when the class or method cannot be
     * found by reflection.
     */
    private String getNextUrl(final OperationFile file,
                              final String methodName)
    {
        final String interfaceName = file.getInterfaceName();
        if (!Strings.isNullOrEmpty(interfaceName)) {
            try {
                final Class clazz = Class.forName(interfaceName);

                // The parameter types are turned into Class objects so that getMethod finds the
                // exact overload named by the operation.
                final Class<?>[] classes = MBean.getMethodSignature(file.getOperationParams());
                final Method method = clazz.getMethod(methodName, classes);
                if (method.getAnnotation(ReturnToParentParent.class) == null)
                    return null;
                else
                    return getParentParentUrl();
            }
            catch (final NoSuchMethodException e) {
                return null;
            }
            catch (final ClassNotFoundException e) {
                return null;
            }
        }
        else {
            return null;
        }
    }

    /**
     * Builds the call text shown in the header, without a trailing semicolon. Missing argN values
     * are dropped by skipNulls, so two parameters with only arg0="1" give "stmt.m(1)".
     */
    private String getStatementWithOperation(final OperationFile file,
                                             final String methodName,
                                             final Map<String, String> requestParams)
    {
        final List<String> args = newArrayList();
        for (int i = 0; i < file.getOperationParams().length; i++)
            args.add(requestParams.get("arg" + i));
        return format("%s.%s(%s)", getNode().getStatement(requestParams, null), methodName,
                      Joiner.on(", ").skipNulls().join(args));
    }

    /**
     * Collects argI values in index order, each passed through getArgValue. The index runs from 0
     * up to the number of request parameters, and an index that has no argI key is skipped instead
     * of ending the loop.
     */
    private List<String> getArgList(final Map<String, String> params)
    {
        final List<String> args = newArrayList();

        for (int i = 0; i < params.size(); i++) {
            if (params.containsKey("arg" + i)) {
                final String val = getArgValue(params.get("arg" + i));
                args.add(val);
            }
        }

        return args;
    }
}
