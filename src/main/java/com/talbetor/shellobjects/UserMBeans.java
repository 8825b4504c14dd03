/*
 * Exposes a user's MBeans to the shell. Given a user session context, it reaches the group's
 * system MBean server through the group session context and fetches the user's logging MBean by
 * object name. It also builds a browsable folder whose single child resolves that MBean only when
 * the child is created.
 */
package com.talbetor.shellobjects;

import com.talbetor.jmx.GroupSessionContext;
import com.talbetor.jmx.MBean;
import com.talbetor.jmx.UserSessionContext;
import com.talbetor.mbeanshell.tree.FolderChild;
import com.talbetor.mbeanshell.tree.GenericFolder;
import com.talbetor.mbeanshell.tree.GenericNode;
import com.talbetor.mbeanshell.tree.NewChildFunction;
import com.talbetor.mbeanshell.tree.folders.MBeanFolder;
import com.talbetor.mbeanshell.tree.folders.ObjectFolder;
import com.talbetor.mbeanshell.tree.path.ServerResource;
import com.melrotia.doclets.Hidden;
import com.melrotia.doclets.IncludeInDocs;
import com.melrotia.dsji.ReportOutput;
import com.melrotia.dsji.VariableInfo;
import com.melrotia.polydsl.grammar.StatementException;

@IncludeInDocs
public class UserMBeans implements ReportOutput {

    private final UserSessionContext userContext;

    @Hidden
    public UserMBeans(final UserSessionContext userContext) {
        this.userContext = userContext;
    }

    private UserSessionContext getUserContext() {
        return this.userContext;
    }

    private GroupSessionContext getGroupContext() {
        return this.getUserContext().getGroupSessionContext();
    }

    /**
     * This is the package's MBeanServer type reached through the group's server admins, not a
     * javax.management server.
     */
    private MBeanServer getSystemMBeanServer() {
        return this.getGroupContext().getServerAdmins().getMBeanServerAdmin().getSystem();
    }

    public MBean getUserLoggingMBean() throws StatementException {
        final User user = this.getUserContext().getUser();
        return this.getSystemMBeanServer().getMBean(user.getUserLoggingMXBean().getMBeanObjectName());
    }

    private GenericNode getMBeanFolder(final String name, final GenericFolder parent, final MBean mbean) {
        final MBeanFolder mbeanFolder = new MBeanFolder(name, parent, mbean);
        // The statement names the call that yields this folder; with name getUserLoggingMBean it
        // reads UserMBeans.getUserLoggingMBean().
        mbeanFolder.setStatement(String.format("%s.%s()", UserMBeans.class.getSimpleName(), name));
        return mbeanFolder;
    }

    @Hidden
    public ObjectFolder asObjectFolder(final String name, final GenericFolder parent, final VariableInfo varInfo) {
        return new ObjectFolder(name,
                                parent,
                                varInfo,
                                new FolderChild("getUserLoggingMBean", new NewChildFunction() {
                                    @Override
                                    public GenericNode newChild(final ServerResource serverResource,
                                                                final String folderName,
                                                                final GenericFolder parent) throws StatementException {
                                        return getMBeanFolder(folderName, parent, getUserLoggingMBean());
                                    }
                                })
        );
    }

    @Override
    @Hidden
    public String getReportOutput(final Object val) { return "User MBean getters"; }

    @Override
    public String toString() { return "User MBean getters"; }
}
