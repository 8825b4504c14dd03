/*
 * Stores one member of a session config as a row in the sessionconfigmembers table: its connector
 * type, server reference value, ident, port and the owning config's object id. Both constructors
 * register the same listener. When construction completes with constructorCall true, the listener
 * inserts the row; on delete it removes rows that match config_ref and name. The full constructor
 * fills the fields and then calls init, which builds the name from the server value and port
 * before firing the event, so the inserted row already has its name. The admin and MXBean getters
 * forward to the SessionConfigMember linked through setSessionConfigMember.
 */
package com.talbetor.shellobjects;

import com.talbetor.jmx.ConnectorType;
import com.talbetor.mbeans.common.AdminMBean;
import com.melrotia.dbms.args.WhereArg;
import com.melrotia.dbms.session.SessionPoolProvider;
import com.melrotia.dsji.DsjiDbmsUtils;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.type.ShellObjectListener;
import com.melrotia.dsji.util.GenericMBean;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.util.HasCreateMsg;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.apache.log4j.Logger;

@Entity
@Table(name = "sessionconfigmembers")
public class SessionConfigMemberInfo
        extends GroupShellObject<SessionConfigMemberInfo>
        implements HasCreateMsg {
    private static final long serialVersionUID = -4649997665717751346L;
    private static final Logger logger = Logger.getLogger(SessionConfigMemberInfo.class);
    /**
     * Not persisted. It stays null on a loaded record until a SessionConfigMember is built around
     * it and calls setSessionConfigMember.
     */
    private transient SessionConfigMember sessionConfigMember = null;
    /**
     * Assigned from the sessionconfigmembers_member_id_seq sequence; -1 until the persistence
     * layer supplies a value.
     */
    @Id
    @SequenceGenerator(name = "sessionconfigmembers_seq",
                       sequenceName = "sessionconfigmembers_member_id_seq")
    @GeneratedValue(generator = "sessionconfigmembers_seq",
                    strategy = GenerationType.SEQUENCE)
    private long member_id = -1L;
    /**
     * Object id of the owning GenericConfig. Together with name, it is the key that the delete
     * listener matches on.
     */
    private long config_ref = -1L;
    /**
     * Holds the ConnectorType constant's name as text; getMemberType turns it back into the enum.
     */
    private String membertype = null;
    private String name = null;
    private String servervalue = null;
    private String ident = null;
    /**
     * A value of zero or less means the member name has no port suffix.
     */
    private int port = -1;

    /**
     * JPA entities need a no-arg constructor. This one passes a null session context and leaves
     * name unset, so init must be called afterwards.
     */
    public SessionConfigMemberInfo() {
        super(null);

        // @formatter:off
        addListener(new ShellObjectListener<SessionConfigMemberInfo>() {
            @Override
            public void onConstructorComplete(final boolean constructorCall,
                                              final DsjiSessionContext sessionContext,
                                              final SessionConfigMemberInfo memberInfo)
                    throws StatementException {
                // The row is inserted only on fresh creation. With constructorCall false the
                // record is taken as already stored, and nothing is written.
                if (constructorCall)
                    DsjiDbmsUtils.insert(SessionPoolProvider.getDefault(), sessionContext, memberInfo);
            }

            @Override
            public void onDelete(final DsjiSessionContext sessionContext,
                                 final SessionConfigMemberInfo memberInfo)
                    throws StatementException {

                // Rows are matched on config_ref and name, not on member_id, so every row with the
                // same config and name is removed.
                DsjiDbmsUtils.delete(SessionPoolProvider.getDefault(),
                                     getSessionContext(),
                                     memberInfo,
                                     "config_ref = ? AND name = ?",
                                     new WhereArg(memberInfo.getConfigRef()),
                                     new WhereArg(memberInfo.getName()));
            }
        });
        // @formatter:on
    }

    public SessionConfigMemberInfo(final GenericConfig config,
                                   final ConnectorType connectorType,
                                   final String servervalue,
                                   final String ident,
                                   final int port)
            throws StatementException {
        // config is dereferenced before any field is set.
        super(config.getGroupSessionContext());

        // @formatter:off
        addListener(new ShellObjectListener<SessionConfigMemberInfo>() {
            @Override
            public void onConstructorComplete(final boolean constructorCall,
                                              final DsjiSessionContext sessionContext,
                                              final SessionConfigMemberInfo memberInfo)
                    throws StatementException {
                if (constructorCall)
                    DsjiDbmsUtils.insert(SessionPoolProvider.getDefault(), sessionContext, memberInfo);
            }

            @Override
            public void onDelete(final DsjiSessionContext sessionContext,
                                 final SessionConfigMemberInfo memberInfo)
                    throws StatementException {

                DsjiDbmsUtils.delete(SessionPoolProvider.getDefault(),
                                     getSessionContext(),
                                     memberInfo,
                                     "config_ref = ? AND name = ?",
                                     new WhereArg(memberInfo.getConfigRef()),
                                     new WhereArg(memberInfo.getName()));
            }
        });
        // @formatter:on

        this.config_ref = config.getObjectId();
        this.membertype = connectorType.name();
        this.servervalue = servervalue;
        this.ident = ident;
        this.port = port;

        // Runs last so that init reads the server value and port that have just been set when it
        // builds the name.
        init(config, true);
    }

    public void init(final GenericConfig config, final boolean constructorCall)
            throws StatementException {
        setGroupSessionContext(config.getGroupSessionContext());
        // With server value "host", port 8080 gives the name "host:8080", and port 0 or -1 gives
        // "host".
        this.name = getMemberName(getServerReferenceValue(), getPort());
        // Fired after name is set, so the insert listener writes a row that already has its name.
        fireConstructorCompleteEvent(constructorCall);
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public long getObjectId() {
        return this.member_id;
    }

    public String getIdent() {
        return this.ident;
    }

    public ConnectorType getMemberType() {
        try {
            // An unknown type string is logged and mapped to Invalid instead of propagating, so
            // callers such as SessionConfigMember.toString have to handle Invalid.
            return ConnectorType.valueOf(this.membertype);
        } catch (IllegalArgumentException e) {
            logger.error(String.format("Invalid ConnectorType %s", this.membertype));
            return ConnectorType.Invalid;
        }
    }

    public long getConfigRef() {
        return this.config_ref;
    }


    public int getPort() {
        return this.port;
    }

    public String getServerReferenceValue() {
        return this.servervalue;
    }

    public static String getMemberName(final String value, final int port) {
        // A port of zero or less leaves the value on its own; a null value is formatted as the
        // text "null".
        return (port <= 0) ? String.format("%s", value) : String.format("%s:%d", value, port);
    }

    @Override
    public GenericConfigAdmin getAdmin() {
        // Works only after a SessionConfigMember has linked itself through setSessionConfigMember.
        // The same holds for the two MXBean getters below.
        return getSessionConfigMember().getAdmin();
    }

    @Override
    public AdminMBean getAdminMXBean() {
        return getSessionConfigMember().getAdminMXBean();
    }

    @Override
    public GenericMBean getMXBean() {
        return getSessionConfigMember().getMXBean();
    }

    @Override
    public String getCreateMsg(final Object obj) {
        // The argument is ignored, and the create message is always this object's toString.
        return this.toString();
    }

    private SessionConfigMember getSessionConfigMember() {
        return this.sessionConfigMember;
    }

    public void setSessionConfigMember(final SessionConfigMember sessionConfigMember) {
        this.sessionConfigMember = sessionConfigMember;
    }
}
