/*
 * A configuration object for user sessions that takes its group session context from the supplied
 * SessionConfigInfo and fires its constructor-complete event from init. It exposes no admin, admin
 * MX bean or MX bean, returning null for all three. UserSession casts its config to this type and
 * adds itself to it on construction.
 */
package com.talbetor.shellobjects;

import com.talbetor.jmx.GroupSessionContext;
import com.talbetor.mbeans.usersessions.UserSessionAdminMBean;
import com.melrotia.doclets.Hidden;
import com.melrotia.doclets.IncludeInDocs;
import com.melrotia.dsji.util.GenericMBean;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Utils;

@IncludeInDocs
public class UserSessionConfig extends GenericConfig<UserSessionConfig> {
    private static final long serialVersionUID = -3951054721129060008L;

    @Hidden
    public UserSessionConfig(final SessionConfigInfo sessionConfigInfo) throws StatementException {
        super(null, sessionConfigInfo);
        // The constructor always passes false; other callers may rerun init with true to set a new
        // group context and fire the event again.
        this.init(this.getSessionConfigInfo().getGroupSessionContext(), false);
    }

    @Hidden
    public void init(final GroupSessionContext groupSessionContext, final boolean constructorCall)
            throws StatementException {
        this.setGroupSessionContext(groupSessionContext);
        fireConstructorCompleteEvent(constructorCall);
    }

    @Override
    @Hidden
    public GenericConfigAdmin getAdmin() {
        return null;
    }

    @Override
    @Hidden
    public UserSessionAdminMBean getAdminMXBean() {
        return null;
    }

    @Override
    @Hidden
    public GenericMBean getMXBean() {
        return null;
    }

    @Override
    public String toString() {
        // Yields the simple class name, a space, the name wrapped by Utils.quote and a trailing
        // newline.
        return String.format("%s %s\n", this.getClass().getSimpleName(), Utils.quote(this.getName()));
    }
}
