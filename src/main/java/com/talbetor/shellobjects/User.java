/*
 * Represents one user stored in the users table and wires each instance into the running server. A
 * new user is built from its arguments, checked for a unique name and passed to init(true). Rows
 * read back by UserAdmin.initFromDbms are passed to init(false), which resolves the group from the
 * stored group id. In both cases init builds a UserSessionContext over the group's context, adds
 * the logging MBean (plus a root-operations MBean for superusers) and fires the
 * constructor-complete event. The listener added in each constructor reacts to that event by
 * inserting the row for new users only, registering the user in the admin maps and initialising
 * the session context. Setters route changes through update with an UpdateAction, and deletion
 * runs through the listener's onDelete.
 */
package com.talbetor.shellobjects;

import com.talbetor.bridge.server.ServerBridgeConnection;
import com.talbetor.jmx.GroupSessionContext;
import com.talbetor.jmx.MBean;
import com.talbetor.jmx.UserSessionContext;
import com.talbetor.mbeans.admin.UserAdminMBean;
import com.talbetor.mbeans.logging.UserLoggingMBean;
import com.talbetor.util.TalbeTorDbmsUtils;
import com.talbetor.util.UpdateAction;
import com.melrotia.dbms.session.SessionPoolProvider;
import com.melrotia.doclets.Hidden;
import com.melrotia.doclets.IncludeInDocs;
import com.melrotia.dsji.DsjiDbmsUtils;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.ReportOutput;
import com.melrotia.dsji.type.ShellObjectListener;
import com.melrotia.dsji.util.GenericMBean;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.LogEntry;
import com.melrotia.util.LogLevel;
import com.melrotia.util.Utils;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.apache.log4j.Logger;

@Entity
@Table( name = "users" )
@IncludeInDocs
public class User extends ShellObject<User> implements ReportOutput {

    private static final long serialVersionUID = 6402717346683565387L;

    /**
     * Attribute names passed to update and fireAttributeChange by the matching setters, so each
     * change and its notification carry the same name.
     */
    private static final String EMAIL      = "email";
    private static final String JID        = "jid";
    private static final String PASSWORD   = "password";
    private static final String SSH        = "ssh";

    /**
     * Becomes true only in setFormalJid, so isJidLookedUp tells a lookup that stored a null
     * formalJid apart from no lookup at all.
     */
    private final AtomicBoolean lookedUpJid        = new AtomicBoolean( false );
    /**
     * Created with this instance and added to the group's system MBean server in init.
     */
    private final transient UserLoggingMBean userLoggingMXBean = new UserLoggingMBean( this );
    /**
     * Stays null unless the user is a superuser and init has run.
     */
    private transient RootOperations rootOperations = null;
    /**
     * Set by the argument constructor from the group name, or by init(false) from usergroup_ref.
     */
    private transient UserGroup userGroup = null;
    private transient String formalJid = null;

    /**
     * Starts at -1; the annotations name the sequence that supplies stored ids.
     */
    @Id
    @SequenceGenerator( name = "users_seq", sequenceName = "users_user_id_seq" )
    @GeneratedValue( generator = "users_seq", strategy = GenerationType.SEQUENCE )
    private long user_id = -1L;

    @Column( name = "name" )
    private String userName       = null;

    private String password   = null;

    /**
     * Group id kept in the row so init(false) can find the group again after loading.
     */
    private long usergroup_ref = -1L;
    /**
     * Decides whether init creates RootOperations and adds its MBean to the platform server.
     */
    private boolean superuser = false;

    private String jid        = null;
    private String ssh        = null;
    private String email      = null;

    /**
     * Used for rows read back from the users table; the caller must run init(false) once the
     * fields are filled.
     */
    @Hidden
    public User() {
        super( null );

        // Inserts a row only when constructorCall is true, because loaded users already have one.
        // Registration in the maps and MBeans happens before the session context is initialised
        // from the DBMS and then set up.
        this.addListener( new ShellObjectListener<User>() {
            @Override
            public void onConstructorComplete( final boolean constructorCall,
                                               final DsjiSessionContext sessionContext,
                                               final User user ) throws StatementException {
                if ( constructorCall ) {
                    DsjiDbmsUtils.insert( SessionPoolProvider.getDefault(), sessionContext, user );
                }
                user.getAdmin().addToNameMap( user );
                user.getAdmin().addToObjectIdMap( user );
                user.registerMBeans();
                user.getSessionContext().initFromDbms();
                user.getSessionContext().init();
            }

            // Removes the user from both admin maps before deleting its row, then unregisters its
            // MBeans.
            @Override
            public void onDelete( final DsjiSessionContext sessionContext, final User user )
                    throws StatementException {
                user.getAdmin().removeFromNameMap( user );
                user.getAdmin().removeFromObjectIdMap( user );
                DsjiDbmsUtils.delete( SessionPoolProvider.getDefault(), sessionContext, user );
                user.unregisterMBeans();
            }
        } );
    }

    @Hidden
    public User( final String userName,
                 final String password,
                 final String groupName,
                 final boolean superuser,
                 final String jid,
                 final String email ) throws StatementException {

        super( null );

        // Same listener as in the no-argument constructor, so both creation paths end in identical
        // registration.
        this.addListener( new ShellObjectListener<User>() {
            @Override
            public void onConstructorComplete( final boolean constructorCall,
                                               final DsjiSessionContext sessionContext,
                                               final User user ) throws StatementException {
                if ( constructorCall ) {
                    DsjiDbmsUtils.insert( SessionPoolProvider.getDefault(), sessionContext, user );
                }
                user.getAdmin().addToNameMap( user );
                user.getAdmin().addToObjectIdMap( user );
                user.registerMBeans();
                user.getSessionContext().initFromDbms();
                user.getSessionContext().init();
            }

            @Override
            public void onDelete( final DsjiSessionContext sessionContext, final User user )
                    throws StatementException {
                user.getAdmin().removeFromNameMap( user );
                user.getAdmin().removeFromObjectIdMap( user );
                DsjiDbmsUtils.delete( SessionPoolProvider.getDefault(), sessionContext, user );
                user.unregisterMBeans();
            }
        } );

        this.userName = userName;
        this.password = password;
        // Group is resolved by name here; its id is copied into usergroup_ref so the stored row
        // refers to the group by id.
        this.userGroup = ServerBridgeConnection.getSingleton().getUserGroupAdmin().getUserGroup( groupName );
        this.usergroup_ref = this.getUserGroup().getUserGroupId();
        this.superuser = superuser;
        this.jid = jid;
        // The SSH field is seeded from the user name rather than from a separate argument.
        this.ssh = userName;
        this.email = email;

        // Runs before init(true), so the uniqueness check comes before the insert that init's
        // event triggers.
        TalbeTorDbmsUtils.checkForUniqueName( SessionPoolProvider.getDefault(), this );

        this.init( true );
    }

    @Hidden
    public void init( final boolean constructorCall ) throws StatementException {

        // Only the load path needs this lookup; the constructor has already set userGroup from the
        // group name.
        if ( !constructorCall ) {
            final UserGroupAdmin userGroupAdmin = ServerBridgeConnection.getSingleton().getUserGroupAdmin();
            this.userGroup = userGroupAdmin.getGroupById( this.getGroupId() );
        }

        // Must come before the addMBean call below, which reads getRootOperations().
        if ( this.isSuperUser() ) {
            this.rootOperations = new RootOperations( this );
        }

        // The session context has to be set before the event fires, because the listener calls
        // getSessionContext().initFromDbms() and init().
        final GroupSessionContext groupSessionContext = getUserGroup().getGroupSessionContext();
        final UserSessionContext userSessionContext = new UserSessionContext( this, groupSessionContext );
        this.setSessionContext( userSessionContext );

        // The logging MBean goes on the group's system MBean server, while the root-operations
        // MBean goes on the platform server.
        this.addMBean( this.getUserGroup().getSystemMBeanServer(), this.getUserLoggingMXBean() );

        if ( this.isSuperUser() ) {
            this.addMBean( ServerBridgeConnection.getSingleton().getPlatform(),
                           this.getRootOperations().getRootOperationsMBean() );
        }

        // Fired last so the listener sees the group, session context and MBeans already in place.
        this.fireConstructorCompleteEvent( constructorCall );
    }

    @Override
    protected boolean isLifeCycleLogged() {

        return true;
    }

    @Hidden
    public long getUserId() {

        return this.getObjectId();
    }

    @Hidden
    @Override
    public long getObjectId() {

        return this.user_id;
    }

    @Hidden
    public long getGroupId() {

        return this.usergroup_ref;
    }

    public UserGroup getUserGroup() {

        return this.userGroup;
    }

    /**
     * The shell-object name is the user name.
     */
    @Hidden
    @Override
    public String getName() {

        return this.getUserName();
    }

    public String getUserName() {

        return this.userName;
    }

    @Hidden
    public RootOperations getRootOperations() {

        return this.rootOperations;
    }

    @Hidden
    public String getPassword() {

        return this.password;
    }

    public boolean isSuperUser() {

        return this.superuser;
    }

    public String getEmail() {

        return this.email;
    }

    public String getJid() {

        return this.jid;
    }

    public String getSsh() {

        return this.ssh;
    }

    /**
     * orig is captured before update runs, so the notification reports the previous password after
     * the action's update() has assigned the new one. Null or empty values are rejected before
     * anything changes.
     */
    @Hidden
    public void setPassword( final String newPassword ) throws StatementException {

        Utils.checkNotNullOrEmpty( newPassword, "Password" );
        final String orig = this.password;

        update( PASSWORD, newPassword,
                new UpdateAction() {
                    @Override
                    public void update() {
                        password = newPassword;
                    }

                    @Override
                    public void notification() {
                        fireAttributeChange( User.class,
                                             PASSWORD,
                                             orig,
                                             newPassword,
                                             getAdminMXBean() );
                    }
                } );
    }

    /**
     * Follows the same pattern as setPassword: it validates, keeps the old value and lets the
     * UpdateAction assign the field and notify the admin MBean.
     */
    public void setSsh( final String newSsh ) throws StatementException {

        Utils.checkNotNullOrEmpty( newSsh, "SSH" );
        final String orig = ssh;

        update( SSH, newSsh,
                new UpdateAction() {
                    @Override
                    public void update() {
                        ssh = newSsh;
                    }

                    @Override
                    public void notification() {
                        fireAttributeChange( User.class,
                                             SSH,
                                             orig,
                                             newSsh,
                                             getAdminMXBean() );
                    }
                } );
    }

    /**
     * Follows the same pattern as setPassword, for the JID attribute.
     */
    public void setJid( final String newJid ) throws StatementException {

        Utils.checkNotNullOrEmpty( newJid, "JID" );
        final String orig = jid;

        update( JID, newJid,
                new UpdateAction() {
                    @Override
                    public void update() {
                        jid = newJid;
                    }

                    @Override
                    public void notification() {
                        fireAttributeChange( User.class,
                                             JID,
                                             orig,
                                             newJid,
                                             getAdminMXBean() );
                    }
                } );
    }

    /**
     * Follows the same pattern as setPassword, for the email attribute.
     */
    public void setEmail( final String newEmail ) throws StatementException {

        Utils.checkNotNullOrEmpty( newEmail, "Email" );
        final String orig = email;

        update( EMAIL, newEmail,
                new UpdateAction() {
                    @Override
                    public void update() {
                        email = newEmail;
                    }

                    @Override
                    public void notification() {
                        fireAttributeChange( User.class,
                                             EMAIL,
                                             orig,
                                             newEmail,
                                             getAdminMXBean() );
                    }
                } );
    }

    @Hidden
    public UserLoggingMBean getUserLoggingMXBean() {

        return this.userLoggingMXBean;
    }

    /**
     * Looks up the logging MBean by its object name on the group's system MBean server, reached
     * through the session context, so it needs init to have run.
     */
    public MBean getUserLoggingMBean() throws StatementException {

        return this.getSystemMBeanServer().getMBean( getUserLoggingMXBean().getMBeanObjectName() );
    }

    @Hidden
    public boolean isJidLookedUp() {

        return this.lookedUpJid.get();
    }

    @Hidden
    public String getFormalJid() {

        return this.formalJid;
    }

    /**
     * Sets the flag even when formalJid is null, which marks the lookup as done.
     */
    @Hidden
    public void setFormalJid( final String formalJid ) {

        this.formalJid = formalJid;
        this.lookedUpJid.set( true );
    }

    /**
     * Returns the server-wide UserAdmin from the bridge singleton, shared by every user.
     */
    @Hidden
    @Override
    public UserAdmin getAdmin() {

        return ServerBridgeConnection.getSingleton().getUserAdmin();
    }

    @Hidden
    @Override
    public UserAdminMBean getAdminMXBean() {

        return this.getAdmin().getUserAdminMXBean();
    }

    /**
     * Users supply no generic MBean here; their MBeans are the logging and root-operations ones
     * added in init.
     */
    @Hidden
    @Override
    public GenericMBean getMXBean() {

        return null;
    }

    /**
     * Reports the user name of the argument, not of this instance, so val must be a User or the
     * cast fails.
     */
    @Hidden
    @Override
    public String getReportOutput( final Object val ) {

        return ( ( User )val ).getUserName();
    }

    /**
     * Builds the quoted name followed by the JID, email and SSH values, each in square brackets.
     */
    @Hidden
    public String getUserDesc() {

        return String.format( "%s [%s] [%s] [%s]",
                              Utils.quote( this.getName() ),
                              this.getJid(), this.getEmail(), this.getSsh() );
    }

    /**
     * The cast holds once init has set a UserSessionContext.
     */
    @Hidden
    @Override
    public UserSessionContext getSessionContext() {

        return ( UserSessionContext )super.getSessionContext();
    }

    /**
     * Chain from the user's session context to its group's context, then to the MBean server admin
     * and its system server, used by getUserLoggingMBean.
     */
    protected GroupSessionContext getGroupSessionContext() {

        return this.getSessionContext().getGroupSessionContext();
    }

    protected MBeanServerAdmin getMBeanServerAdmin() {

        return this.getGroupSessionContext().getMBeanServerAdmin();
    }

    protected MBeanServer getSystemMBeanServer() {

        return this.getMBeanServerAdmin().getSystem();
    }

    /**
     * Sends every log entry through this user's logging MBean, which also receives the writeToXmpp
     * flag.
     */
    @Hidden
    @Override
    public void addLogEntry( final Logger logger,
                             final LogLevel logLevel,
                             final boolean writeToXmpp,
                             final String msg ) {

        final UserLoggingMBean userLoggingMBean = this.getUserLoggingMXBean();
        userLoggingMBean.addLogEntry( logger, writeToXmpp, new LogEntry( logLevel, null, msg ) );
    }

    /**
     * Gives the simple class name followed by the quoted user name; initFromDbms logs this form.
     */
    @Override
    public String toString() {

        return this.getClass().getSimpleName() + " " + Utils.quote( this.getName() );
    }
}
