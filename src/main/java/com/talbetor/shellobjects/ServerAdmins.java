/*
 * Gathers the admin objects of one group session context into a single shell object. Each getter
 * asks the context on every call, so callers reach whatever admin the context holds at that
 * moment. The report text is a fixed label, while toString lists, in alphabetical order, the names
 * of the context's variables that the admin predicate selects.
 */
package com.talbetor.shellobjects;

import com.google.common.collect.Lists;
import com.talbetor.jmx.GroupSessionContext;
import com.melrotia.doclets.Hidden;
import com.melrotia.doclets.IncludeInDocs;
import com.melrotia.dsji.ReportOutput;
import com.melrotia.dsji.shellobjects.Reference;
import com.melrotia.util.PrintString;

import java.util.Collections;
import java.util.List;

@IncludeInDocs
public class ServerAdmins implements ReportOutput {

    /**
     * Every getter delegates to this context; this object keeps no admin state of its own.
     */
    private final GroupSessionContext sessionContext;

    @Hidden
    public ServerAdmins(final GroupSessionContext sessionContext) {
        this.sessionContext = sessionContext;
    }


    private GroupSessionContext getSessionContext() {
        return this.sessionContext;
    }

    public ClientProxyConfigAdmin getClientProxyConfigAdmin() {
        return this.getSessionContext().getClientProxyConfigAdmin();
    }

    public ServerLinkConfigAdmin getServerLinkConfigAdmin() {
        return this.getSessionContext().getServerLinkConfigAdmin();
    }

    public ClientProxyConfigInstanceAdmin getClientProxyConfigInstanceAdmin() {
        return this.getSessionContext().getClientProxyConfigInstanceAdmin();
    }

    public ServerLinkConfigInstanceAdmin getServerLinkConfigInstanceAdmin() {
        return this.getSessionContext().getServerLinkConfigInstanceAdmin();
    }

    public UserSessionAdmin getUserSessionAdmin() {
        return this.getSessionContext().getUserSessionAdmin();
    }

    public ClientProxyAdmin getClientProxyAdmin() {
        return this.getSessionContext().getClientProxyAdmin();
    }

    public ServerLinkAdmin getServerLinkAdmin() {
        return this.getSessionContext().getServerLinkAdmin();
    }

    public NotifListenerAdmin getNotifListenerAdmin() {
        return this.getSessionContext().getNotifListenerAdmin();
    }

    public MBeanServerAdmin getMBeanServerAdmin() {
        return this.getSessionContext().getMBeanServerAdmin();
    }

    public MBeanServerGroupAdmin getMBeanServerGroupsAdmin() {
        return this.getSessionContext().getMBeanServerGroupAdmin();
    }

    public BeaconAdmin getBeaconAdmin() {
        return this.getSessionContext().getBeaconAdmin();
    }

    public TimerAdmin getTimerAdmin() {
        return this.getSessionContext().getTimerAdmin();
    }

    @Override
    @Hidden
    public String getReportOutput(final Object val) {
        return "Server Admin Objects";
    }

    @Override
    public String toString() {
        final PrintString ps = new PrintString();
        ps.println("** Server Admin Objects **");
        // Copies the names into a new list so that sorting leaves the collection returned by the
        // variables object untouched.
        final List<String> names = Lists.newArrayList(this.getSessionContext().getVariables().getAllReferenceNames(Reference.IsAdminPredicate));
        Collections.sort(names);
        for (String name : names) {
            ps.println(name);
        }
        return ps.toString();
    }
}
