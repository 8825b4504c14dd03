/*
 * Represents one MBean as a folder whose children are three fixed detail folders: attributes,
 * notifications and operations. The folder holds the MBean, and also caches its object name as a
 * string. That string is used for display, for path lookup and for building the shell statement
 * that reaches the MBean. A "variable" folder resolves the MBean to the one it holds and uses its
 * own stored statement. Any other folder asks its ancestors for both.
 */
package com.talbetor.mbeanshell.tree.folders;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.talbetor.jmx.MBean;
import com.talbetor.mbeanshell.grammar.MBeanShellException;
import com.talbetor.mbeanshell.tree.GenericFolder;
import com.talbetor.mbeanshell.tree.GenericNode;
import com.talbetor.mbeanshell.tree.VariableSummary;
import com.talbetor.mbeanshell.tree.files.AttributeFile;
import com.talbetor.mbeanshell.tree.path.FolderSource;
import com.talbetor.mbeanshell.tree.path.MBeanInfoType;
import com.talbetor.mbeanshell.tree.path.ServerResource;
import com.talbetor.shellobjects.MBeanServerAdmin;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Utils;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class MBeanFolder
        extends GenericFolder implements VariableSummary {
    private static final long serialVersionUID = -3649010731519995219L;

    private static final Logger logger = Logger.getLogger(MBeanFolder.class);

    /**
     * The three detail folders are created once per MBeanFolder, and getChildren hands back these
     * same instances on every call.
     */
    private final AttributesFolder attributesFolder = new AttributesFolder(this);
    private final NotificationsFolder notificationsFolder = new NotificationsFolder(this);
    private final OperationsFolder operationsFolder = new OperationsFolder(this);

    /**
     * Transient, so Java serialization leaves it out. The objectName string below is what a
     * serialized copy keeps.
     */
    private final transient MBean mbean;
    private final String objectName;
    private final boolean variable;
    private final String folderDesc;

    /**
     * Returns null rather than throwing when the source cannot supply its MBean, after logging
     * only the exception message, so callers must check for null.
     */
    public static MBeanFolder newMBeanFolder(final FolderSource folderSource, final String folderName,
                                             final GenericFolder parent) {
        final MBean mbean;
        try {
            mbean = folderSource.getMBean();
        }
        catch (final StatementException e) {
            logger.error(e.getMessage());
            return null;
        }
        // Factory-built folders are never variable, and their description comes from the source
        // and may be null.
        return new MBeanFolder(false, folderName, folderSource.getFolderDesc(), parent, mbean);
    }

    public static MBeanFolder newMBeanFolder(final FolderSource folderSource, final GenericFolder parent) {
        final MBean mbean;
        try {
            mbean = folderSource.getMBean();
        }
        catch (final StatementException e) {
            logger.error(e.getMessage());
            return null;
        }
        return new MBeanFolder(false, folderSource.getFolderName(), folderSource.getFolderDesc(), parent, mbean);
    }

    /**
     * Convenience form: not a variable folder, with an empty description.
     */
    public MBeanFolder(final String folderName, final GenericFolder parent, final MBean mbean) {
        this(false, folderName, "", parent, mbean);
    }

    public MBeanFolder(final boolean variable, final String folderName, final String folderDesc,
                       final GenericFolder parent, final MBean mbean) {
        super(folderName, parent);
        this.variable = variable;
        this.folderDesc = folderDesc;
        this.mbean = mbean;
        // The MBean is dereferenced here, so this constructor requires a non-null MBean and fails
        // with a NullPointerException otherwise.
        this.objectName = getMBean().getObjectName().toString();
    }

    public String getObjectName() {
        return this.objectName;
    }

    public String getFolderDesc() {
        return this.folderDesc;
    }

    @Override
    public String getColumn2() {
        // A null description is shown as an empty string so the second column is never null.
        return (getFolderDesc() != null) ? getFolderDesc() : "";
    }

    @Override
    public String getObjectNameForPath(final boolean useTypeAttribute) {
        return this.objectName;
    }

    public AttributesFolder getAttributesFolder() {
        return this.attributesFolder;
    }

    public NotificationsFolder getNotificationsFolder() {
        return this.notificationsFolder;
    }

    public OperationsFolder getOperationsFolder() {
        return this.operationsFolder;
    }

    private boolean isVariable() {
        return this.variable;
    }

    private MBean getMBean() {
        return this.mbean;
    }

    @Override
    public String getTypeDesc() {
        return MBean.class.getSimpleName();
    }

    @Override
    public String getValueDesc() {
        // For example, the object name java.lang:type=Memory is shown as [java.lang:type=Memory].
        return String.format("[%s]", getObjectName());
    }

    @Override
    public MBean getMBeanForPath()
            throws MBeanShellException {
        // Only a variable folder answers with its own MBean; the others defer to the path-based
        // resolution in GenericFolder.
        if (isVariable()) {
            return this.mbean;
        }
        else {
            return super.getMBeanForPath();
        }
    }

    @Override
    public MBean getMBeanForPath(final String objectName)
            throws MBeanShellException {
        // When an MBean is held, it is returned and the objectName argument is not consulted.
        if (getMBean() != null) {
            return getMBean();
        }
        return super.getMBeanForPath(objectName);
    }

    /**
     * Builds the shell expression that reaches this MBean and, when a file is given, appends that
     * file's getter call. A non-variable folder with no server folder above it yields
     * MBeanServerAdmin.getServer(quoted "system").getMBean(quoted object name) followed by
     * .getter. Here "quoted" means whatever Utils.quote produces.
     */
    @Override
    public String getStatement(final Map<String, String> requestParams, final AttributeFile file) {
        final StringBuilder sbuf = new StringBuilder();
        if (isVariable()) {
            sbuf.append(getStatement());
        }
        else {
            // Under a server folder, the parent chain supplies the server part of the statement.
            // Otherwise the "system" server is assumed.
            if (atOrBelow(MBeanServerFolder.class)) {
                sbuf.append(getParent().getStatement(requestParams, file));
            }
            else {
                sbuf.append(String.format("%s.getServer(%s)",
                                          MBeanServerAdmin.class.getSimpleName(), Utils.quote("system")));
            }
            sbuf.append(String.format(".getMBean(%s)", Utils.quote(getObjectName())));
        }
        if (file != null) {
            sbuf.append(String.format(".%s", file.getGetter()));
        }
        return sbuf.toString();
    }

    @Override
    public Set<? extends GenericNode> getChildren(final ServerResource serverResource) {
        // The wildcard is turned into a regex and matched against the MBeanInfoType names. Each
        // match is mapped to one of the three prebuilt folders, so a wildcard matching all three
        // names returns all three folders.
        final String regex = getWildcardAsRegex();
        final List<String> matches = Utils.getMatches(regex, MBeanInfoType.getNames());

        return Sets.newHashSet(Iterables.transform(matches, new Function<String, MBeanDetailFolder>() {
            @Override
            public MBeanDetailFolder apply(final String name) {
                final MBeanInfoType type = MBeanInfoType.valueOf(name);
                switch (type) {
                    case Attributes:
                        return MBeanFolder.this.getAttributesFolder();
                    case Notifications:
                        return MBeanFolder.this.getNotificationsFolder();
                    case Operations:
                        return MBeanFolder.this.getOperationsFolder();
                    // Reached only by an MBeanInfoType constant that the switch does not handle.
                    // In that case an unchecked exception is raised while the lazy transform is
                    // copied into the set.
                    default: {
                        final String msg = String.format("Invalid %s: %s",
                                                         MBeanInfoType.class.getSimpleName(), type);
                        throw new RuntimeException(msg);
                    }
                }
            }
        }));
    }
}
