/*
 * Command-line loader that fills the database with sample groups and users. It sets up system
 * properties from the second argument and initialises the server singleton from the database. It
 * then creates four groups and seven users through RootOperations, logging the text each call
 * prints.
 */
package com.talbetor.util;

import com.talbetor.TalbeTorServer;
import com.talbetor.shellobjects.RootOperations;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.util.properties.SystemProperties;
import com.melrotia.util.PrintString;

import org.apache.log4j.Logger;

public class LoadData {

    private static final Logger logger = Logger.getLogger(LoadData.class);

    public static void main(final String[] argv)
            throws Exception {

        // Only argv[1] is read, so at least two arguments are needed or an
        // ArrayIndexOutOfBoundsException is thrown.
        SystemProperties.init(argv[1]);

        // Runs before any group or user is created.
        TalbeTorServer.getSingleton().initFromDbms();

        addGroup("alpha", "com.example.alpha");
        addGroup("beta", "com.example.beta");
        addGroup("group1", "com.foo.admin");
        addGroup("group2", "com.foo.ops");

        // Users name their group, so the groups above are created first; user1 is the only
        // superuser.
        newUser("user1", "secret", "alpha", true, "user1@", "user1@mail.example");
        newUser("user2", "secret", "alpha", false, "user2@", "user2@mail.example");
        newUser("user3", "secret", "alpha", false, "user3@", "user3@mail.example");
        newUser("user4", "secret", "alpha", false, "user4@", "user4@mail.example");
        newUser("user5", "secret", "alpha", false, "user5@", "user5@mail.example");
        newUser("user1b", "secret", "beta", false, "user1b@", "user1@mail.example");
        newUser("user6", "secret", "beta", false, "user6@", "user6@mail.example");
    }

    public static void addGroup(final String name, final String domain)
            throws StatementException {
        // RootOperations writes its report into the PrintString, and that text is then logged at
        // info level; newUser does the same.
        final PrintString out = new PrintString();
        RootOperations.newGroup(out, name, domain);
        logger.info(out.toString());
    }

    public static void newUser(final String userName,
                               final String password,
                               final String groupName,
                               final boolean superuser,
                               final String jid,
                               final String email)
            throws StatementException {
        final PrintString out = new PrintString();
        RootOperations.newUser(out, userName, password, groupName, superuser, jid, email);
        logger.info(out.toString());
    }
}
