/*
 * Keeps the live User objects in the name and object-id maps inherited from DsjiShellAdmin, which
 * User's listener fills and empties. It creates users, authenticates them and finds them by name,
 * id, JID or email, scanning the map values for the last three. Deletion fires the user's delete
 * event. At start-up it reads every row of the users table and runs init(false) on each one.
 */
package com.talbetor.shellobjects;

import com.talbetor.mbeans.admin.UserAdminMBean;
import com.melrotia.dbms.session.Session;
import com.melrotia.dbms.session.SessionPoolProvider;
import com.melrotia.doclets.Hidden;
import com.melrotia.dsji.shellobjects.DsjiShellAdmin;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

public class UserAdmin extends DsjiShellAdmin<User> {

    private static final Logger logger = Logger.getLogger( UserAdmin.class );

    /**
     * Created once per admin; User setters send their attribute-change notifications to it through
     * getAdminMXBean.
     */
    private final UserAdminMBean userAdminMXBean = new UserAdminMBean( this );

    @Hidden
    public UserAdmin() {

        super();
    }

    @Hidden
    public User newUser( final String userName,
                         final String password,
                         final String groupName,
                         final boolean superUser,
                         final String jid,
                         final String email ) throws StatementException {

        // The User constructor does the inserting and registering itself; this method only
        // forwards the arguments.
        return new User( userName, password, groupName, superUser, jid, email );
    }

    @Hidden
    public UserAdminMBean getUserAdminMXBean() {

        return this.userAdminMXBean;
    }

    /**
     * Copies the map values into an array sized to the current user count.
     */
    @Hidden
    public User[] getUsers() {

        final Collection<User> userList = this.getAllUsers();
        return userList.toArray( new User[userList.size()] );
    }

    @Hidden
    public Collection<User> getAllUsers() {

        return getNameMapValues();
    }

    public Integer getUserCount() {

        return getNameMapSize();
    }

    /**
     * Both empty checks run first. Unknown names and wrong passwords produce the same message
     * because isValidUserName returns false in both cases.
     */
    @Hidden
    public User authenticate( final String userName, final String password ) throws StatementException {

        Utils.checkNotNullOrEmpty( userName, "Username" );
        Utils.checkNotNullOrEmpty( password, "Password" );

        if ( !this.isValidUserName( userName, password ) ) {
            throw new StatementException( "Invalid username/password" );
        }

        return this.getFromNameMap( userName );
    }

    @Hidden
    public User getUser( final String userName ) throws StatementException {

        return getFromNameMap( userName );
    }

    @Hidden
    public User getUserNoError( final String userName ) {

        return getFromNameMapNoError( userName );
    }

    /**
     * Linear scan of the name-map values; throws when no user has that id.
     */
    @Hidden
    public User getUserById( final long userId ) throws StatementException {

        for ( final User user : this.getAllUsers() ) {
            if ( user.getUserId() == userId ) {
                return user;
            }
        }

        throw new StatementException( "User ID %s not found.", userId );
    }

    /**
     * Case-insensitive match on the whole JID or on the JID plus a slash-separated suffix. For
     * example, a stored "bob@host" matches "Bob@Host/phone" because "bob@host/phone" starts with
     * "bob@host/". The first match in iteration order wins.
     */
    @Hidden
    public User getUserByJid( final String jid ) throws StatementException {

        Utils.checkNotNullOrEmpty( jid, "Jid" );
        final String lcjid = jid.toLowerCase();

        for ( final User user : this.getUsers() ) {
            final String userjid = user.getJid().toLowerCase();
            if ( lcjid.equals( userjid ) || lcjid.startsWith( userjid + "/" ) ) {
                return user;
            }
        }

        throw new StatementException( "JID %s not found.", jid );
    }

    /**
     * Matches either an exact case-insensitive address or an address inside angle brackets. For
     * example, "Bob <BOB@host>" matches a stored "bob@host" through "<bob@host>".
     */
    @Hidden
    public User getUserByEmail( final String email ) throws StatementException {

        Utils.checkNotNullOrEmpty( email, "Email" );

        for ( final User user : this.getUsers() ) {
            if ( ( email.contains( "<" ) && email.toLowerCase().contains( "<" + user.getEmail().toLowerCase() + ">" ) )
                 || email.equalsIgnoreCase( user.getEmail() ) ) {
                return user;
            }
        }

        throw new StatementException( "Email %s not found.", email );
    }

    @Hidden
    public void deleteUser( final String userName ) throws StatementException {

        // getFromNameMap throws for an unknown name before any delete event fires.
        this.deleteUser( this.getFromNameMap( userName ) );
    }

    @Hidden
    public void deleteUser( final User user ) {

        Utils.checkNotNull( user, "User" );
        // This triggers the onDelete listener added in the User constructors, which does the map
        // removal, row delete and MBean cleanup.
        user.fireDeleteEvent();
    }

    @Hidden
    public boolean isValidUserName( final String userName, final String password ) {
        try {
            final User user = this.getFromNameMap( userName );
            // Compares the UTF-8 bytes of the stored and given passwords with
            // MessageDigest.isEqual, whose timing does not depend on where the arrays differ. An
            // unknown user makes getFromNameMap throw, which yields false.
            return MessageDigest.isEqual( user.getPassword().getBytes( StandardCharsets.UTF_8 ),
                                          password.getBytes( StandardCharsets.UTF_8 ) );
        } catch ( final StatementException e ) {
            return false;
        }
    }

    @Hidden
    public void initFromDbms() {

        Session session = null;
        try {
            session = SessionPoolProvider.getDefault().getReadOnlySession();
            final List<User> userList = session.newObjectQuery( User.class, true ).execute( "select * from users" );
            for ( final User user : userList ) {
                try {
                    // A failure for one user is logged and skipped, so the remaining rows still
                    // load.
                    user.init( false );
                    logger.info( user + " retrieved." );
                } catch ( final StatementException e ) {
                    logger.error( getRetrieveError( user, e ), e );
                }
            }
        } catch ( final SQLException e ) {
            // A query failure logs only the message. The finally block closes the read-only
            // session either way.
            logger.error( "Error retrieving User data - " + e.getMessage() );
        } finally {
            Session.close( session );
        }
    }
}
