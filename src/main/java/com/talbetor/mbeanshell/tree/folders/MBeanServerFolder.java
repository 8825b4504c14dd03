/*
 * Represents one MBean server as a folder whose children are its MBean domains. A statement given
 * at construction is kept and returned as-is. Without one, a MBeanServerAdmin.getServer call is
 * generated from the server's name. If the server reports that it is not connected, getChildren
 * returns a single error-message file instead of throwing.
 */
package com.talbetor.mbeanshell.tree.folders;

import com.google.common.base.Function;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.talbetor.jmx.MBeanServerNotConnectedException;
import com.talbetor.mbeanshell.grammar.MBeanShellException;
import com.talbetor.mbeanshell.tree.GenericFolder;
import com.talbetor.mbeanshell.tree.GenericNode;
import com.talbetor.mbeanshell.tree.VariableSummary;
import com.talbetor.mbeanshell.tree.files.AttributeFile;
import com.talbetor.mbeanshell.tree.files.ErrorMessageFile;
import com.talbetor.mbeanshell.tree.path.ServerResource;
import com.talbetor.shellobjects.MBeanServer;
import com.talbetor.shellobjects.MBeanServerAdmin;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Utils;

import java.util.Map;
import java.util.Set;

public class MBeanServerFolder
        extends GenericFolder implements VariableSummary {
    private static final long serialVersionUID = -5795027383104409817L;
    /**
     * Name given to the placeholder file that carries the not-connected message.
     */
    private static final String NotConnectedName = "MBeanServerNotConnected";

    /**
     * Transient, so the live server handle is left out of Java serialization, while the
     * description string below is kept.
     */
    private final transient MBeanServer mbeanServer;
    private final String desc;

    public MBeanServerFolder(final String statement, final GenericFolder parent, final MBeanServer mbeanServer) {
        super(mbeanServer.getName(), parent);
        // Callers in this package pass null here, which makes getStatement fall back to the
        // generated form.
        setStatement(statement);
        this.mbeanServer = mbeanServer;
        this.desc = mbeanServer.getDesc();
    }

    public MBeanServer getMBeanServer() {
        return this.mbeanServer;
    }

    @Override
    public String getColumn2() {
        return this.desc;
    }

    @Override
    public String getTypeDesc() {
        return MBeanServer.class.getSimpleName();
    }

    @Override
    public String getValueDesc() {
        return this.desc;
    }

    @Override
    public String getStatement(final Map<String, String> requestParams,
                               final AttributeFile attributeFile) {
        // Both null and empty stored statements lead to the generated
        // MBeanServerAdmin.getServer(quoted node name) form.
        if (!Strings.isNullOrEmpty(getStatement())) {
            return getStatement();
        }
        else {
            return String.format("%s.getServer(%s)", MBeanServerAdmin.class.getSimpleName(),
                                 Utils.quote(getNodeName()));
        }
    }

    @Override
    public Set<? extends GenericNode> getChildren(final ServerResource serverResource)
            throws MBeanShellException, StatementException {
        try {
            // The lookup is by the node name of the server folder that getNode returns for this
            // class, and the domain names are filtered by this folder's wildcard.
            final String nodeName = getNode(MBeanServerFolder.class).getNodeName();
            final Set<String> matches = serverResource.getMBeanDomains(nodeName, getWildcard());

            return Sets.newHashSet(Iterables.transform(matches, new Function<String, MBeanDomainsFolder>() {
                @Override
                public MBeanDomainsFolder apply(final String name) {
                    return new MBeanDomainsFolder(name, MBeanServerFolder.this);
                }
            }));
        }
        catch (final StatementException e) {
            // Only a StatementException whose cause is MBeanServerNotConnectedException becomes an
            // error file holding the cause's message. Any other StatementException is rethrown
            // unchanged.
            if (e.getCause() != null && e.getCause() instanceof MBeanServerNotConnectedException) {
                final String errorMsg = e.getCause().getMessage();
                final ErrorMessageFile msgFile = new ErrorMessageFile(NotConnectedName, this, errorMsg);
                return Sets.newHashSet(msgFile);
            }
            else {
                throw e;
            }
        }
    }
}
