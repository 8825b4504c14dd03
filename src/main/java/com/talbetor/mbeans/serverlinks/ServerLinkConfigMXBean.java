/*
 * Declares the MXBean contract for one server link config: its name and description, deleting it
 * after a typed confirmation, adding and removing members by name or URL, and listing members in
 * full or by name, URL, pid or regex type, each as Data rows or text. Members can be added and
 * removed only by name and by URL, while listing covers all four types.
 */
package com.talbetor.mbeans.serverlinks;

import com.talbetor.jmx.ParamDesc;
import com.talbetor.jmx.ReturnToParentParent;
import com.melrotia.doclets.IncludeInDocs;

import javax.management.MXBean;
import javax.management.OperationsException;

@MXBean
@IncludeInDocs
public interface ServerLinkConfigMXBean {

    String getConfigName();

    String getDescription();

    /**
     * The parameter description asks the caller to type yes; the implementation checks this string
     * before it deletes anything.
     */
    @ReturnToParentParent
    String deleteConfig(@ParamDesc(value = "confirmation", description = "Type \"yes\" to confirm action.") final String areYouSure) throws
                                                                                                                                                  OperationsException;

    /**
     * The add and delete operations report any error raised by the config as an
     * OperationsException that carries the original message.
     */
    String addServerLinkByName(final String name) throws
                                                                                                                    OperationsException;

    String deleteServerLinkByName(final String name) throws
                                                                                                                       OperationsException;

    String addServerLinkByUrl(final String url) throws
                                                                                                                       OperationsException;

    String deleteServerLinkByUrl(final String url) throws
                                                                                                                          OperationsException;

    ServerLinkConfigMBean.Data[] getAllServerLinks();

    String[] getAllServerLinksAsText();

    ServerLinkConfigMBean.Data[] getNamedServerLinks();

    String[] getNamedServerLinksAsText();

    ServerLinkConfigMBean.Data[] getUrlServerLinks();

    String[] getUrlServerLinksAsText();

    ServerLinkConfigMBean.Data[] getPidServerLinks();

    String[] getPidServerLinksAsText();

    ServerLinkConfigMBean.Data[] getRegexServerLinks();

    String[] getRegexServerLinksAsText();

}
