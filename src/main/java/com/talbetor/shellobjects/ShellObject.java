/*
 * Base for persisted shell objects. It declares the admin and MXBean accessors and provides the
 * common update routine and event helpers. update turns a Java field name into its database
 * column, writes each UpdateArg through DsjiDbmsUtils, applies the in-memory change through the
 * UpdateAction, fires one update event per argument and finally calls the action's notification.
 * The fire* helpers send one event to every non-null MBean passed in and return this, so calls can
 * be chained.
 */
package com.talbetor.shellobjects;

import com.talbetor.conf.Notifications;
import com.talbetor.mbeans.common.AdminMBean;
import com.talbetor.util.UpdateAction;
import com.melrotia.dbms.args.UpdateArg;
import com.melrotia.dbms.query.ClassSchema;
import com.melrotia.dbms.query.FieldAttrib;
import com.melrotia.dbms.session.SessionPoolProvider;
import com.melrotia.doclets.Hidden;
import com.melrotia.doclets.IncludeInDocs;
import com.melrotia.dsji.DsjiDbmsUtils;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.shellobjects.DsjiShellAdmin;
import com.melrotia.dsji.shellobjects.DsjiShellObject;
import com.melrotia.dsji.util.GenericMBean;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Utils;

import java.sql.SQLException;

@IncludeInDocs
public abstract class ShellObject<T extends ShellObject>
        extends DsjiShellObject<T> {
    private static final long serialVersionUID = 2413142831183881183L;

    protected ShellObject(final DsjiSessionContext userContext) {
        super(userContext);
    }

    @Hidden
    public abstract DsjiShellAdmin getAdmin();

    @Hidden
    public abstract AdminMBean getAdminMXBean();

    @Hidden
    public abstract GenericMBean getMXBean();

    @Hidden
    protected void update(final String attribName,
                          final Object newValue,
                          final UpdateAction updateAction)
            throws StatementException {
        try {
            // Looks up the database column for the Java field name through the class schema; an
            // SQLException from that lookup is rethrown as a StatementException.
            final ClassSchema classSchema = ClassSchema.getClassSchema(this);
            final FieldAttrib fieldAttrib = classSchema.getFieldAttribByFieldName(attribName);
            update(updateAction, new UpdateArg(fieldAttrib.getDbFieldName(), newValue));
        } catch (SQLException e) {
            throw new StatementException(e);
        }
    }

    @Hidden
    protected void update(final UpdateAction updateAction, final UpdateArg... updateArgs)
            throws StatementException {

        // A read-only object is rejected before anything changes, including the in-memory action.
        if (isReadonly())
            throw new StatementException("%s %s is read-only.",
                                         this.getClass().getSimpleName(),
                                         Utils.quote(getName()));

        // Update the database
        if (isReadyForUpdate() && updateArgs != null) {
            for (UpdateArg arg : updateArgs) {
                // @formatter:off
                final String desc = String.format("%s %s.%s",
                            Utils.quote(getName()),
                            this.getClass().getSimpleName(),
                            arg.getAttribName());
                // No session context is passed. desc reads as the quoted object name, then class
                // and attribute, for example a quoted JID followed by "Subscriber.fullName".
                DsjiDbmsUtils.update(SessionPoolProvider.getDefault(), 
                                     null,
                                     desc,
                                     this,
                                     arg);
                // @formatter:on
            }
        }

        // Runs after the database writes, so a write that throws leaves the in-memory value
        // untouched.
        if (updateAction != null)
            updateAction.update();

        // Fire events if db update succeeded while tracking the data change.
        if (isReadyForUpdate() && updateArgs != null)
            for (UpdateArg arg : updateArgs)
                fireUpdateEvent(arg.getAttribName());

        // The notification comes last, so anyone it reaches sees the value already applied and the
        // update events already fired.
        if (isReadyForUpdate() && updateAction != null)
            updateAction.notification();
    }

    @Hidden
    public ShellObject fireNotification(final Notifications notification,
                                        final int index,
                                        final ShellObject shellObject,
                                        final GenericMBean... mbeans) {
        // Null MBeans are skipped, so callers can pass ones that may not exist yet. index selects
        // both the notification type and the message.
        for (GenericMBean mbean : mbeans)
            if (mbean != null)
                mbean.fireNotification(notification.getNotificationType(index),
                                       notification.getMessage(index),
                                       shellObject);

        return this;
    }

    @Hidden
    public ShellObject fireConnectionStatusChange(final Class<?> clazz,
                                                  final boolean newVal,
                                                  final GenericMBean... mbeans) {
        for (GenericMBean mbean : mbeans)
            if (mbean != null)
                mbean.fireConnectionStatusChange(clazz, newVal, getObjectId());

        return this;
    }

    @Hidden
    public ShellObject fireAttributeChange(final Class<?> clazz,
                                           final String attribName,
                                           final Object oldVal,
                                           final Object newVal,
                                           final GenericMBean... mbeans) {
        for (GenericMBean mbean : mbeans)
            if (mbean != null)
                mbean.fireAttributeChange(clazz,
                                          attribName,
                                          Utils.getFieldType(this.getClass(), attribName),
                                          oldVal,
                                          newVal,
                                          getObjectId());

        return this;
    }
}
