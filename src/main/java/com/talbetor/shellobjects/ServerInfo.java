/*
 * Shows server-wide facts in a user's shell: the group's admin objects, the user's MBeans and the
 * server start time, each fetched through the user session context on every call. Both the report
 * form and the string form print the start time.
 */
package com.talbetor.shellobjects;

import com.talbetor.TalbeTorServer;
import com.talbetor.jmx.GroupSessionContext;
import com.talbetor.jmx.UserSessionContext;
import com.melrotia.doclets.Hidden;
import com.melrotia.doclets.IncludeInDocs;
import com.melrotia.dsji.ReportOutput;

import java.util.Date;

@IncludeInDocs
public class ServerInfo implements ReportOutput {

    private final UserSessionContext userContext;

    @Hidden
    public ServerInfo(final UserSessionContext userContext) {
        this.userContext = userContext;
    }

    private UserSessionContext getUserContext() {
        return this.userContext;
    }

    private GroupSessionContext getGroupContext() {
        return this.getUserContext().getGroupSessionContext();
    }

    public ServerAdmins getAdmins() {
        return this.getGroupContext().getServerAdmins();
    }

    public UserMBeans getMBeans() {
        return this.getUserContext().getUserMBeans();
    }

    /**
     * Builds a new Date on each call from the server's start time, which is passed to the Date
     * constructor as milliseconds.
     */
    public Date getStartTime() {
        return new Date(TalbeTorServer.getSingleton().getStartTime());
    }

    @Override
    @Hidden
    public String getReportOutput(final Object val) {
        return String.format("TalbeTorServer started at %s", ((ServerInfo) val).getStartTime());
    }

    @Override
    public String toString() {
        return String.format("TalbeTorServer started at %s", this.getStartTime());
    }
}
