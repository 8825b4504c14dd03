/*
 * Serializer for MBean values. serialize evaluates a reference's expression and returns the MBean
 * itself or, for arrays, a new array in which entries that cannot be kept are set to null.
 * deserialize reattaches each restored MBean to its MBeanServer, found by the stored server id
 * through the MBeanServerAdmin of the session's group. An entry whose id is negative, not found,
 * or whose lookup throws comes back as null; a warning is logged only in the last two cases.
 */
package com.talbetor.util;

import com.talbetor.jmx.GroupSessionContext;
import com.talbetor.jmx.MBean;
import com.talbetor.jmx.UserSessionContext;
import com.talbetor.shellobjects.MBeanServer;
import com.talbetor.shellobjects.MBeanServerAdmin;
import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.expr.ExprContext;
import com.melrotia.dsji.grammar.expr.GenericExpr;
import com.melrotia.dsji.shellobjects.Reference;
import com.melrotia.dsji.type.SerializedVariable;
import com.melrotia.dsji.type.Serializer;
import com.melrotia.polydsl.grammar.StatementException;

import org.apache.log4j.Logger;

public class MBeanSerializer
        extends Serializer<MBean> {

    private static final Logger logger = Logger.getLogger(MBeanSerializer.class);

    public MBeanSerializer() {
        super(MBean.class);
    }

    @SuppressWarnings( { "unchecked" })
    @Override
    public final Object serialize(final DsjiEvaluationContext evalContext,
                                  final Variables variables,
                                  final Reference reference) throws StatementException {
        final GenericExpr refExpr = reference.getExpr();
        final ExprContext refExprContext = reference.getExprContext();
        final Object obj = refExpr.getValue(evalContext, variables, refExprContext);
        // Arrays are copied into a new array of the same length, so positions stay the same and
        // the evaluated array is not modified.
        if (reference.isAnArray()) {
            final MBean[] vals = (MBean[])obj;
            final MBean[] elems = new MBean[vals.length];
            for (int i = 0; i < elems.length; i++) {
                final MBean val = vals[i];
                // An entry is kept only if it is non-null, has a server, is persisted and is
                // persistable; for example [a, null, b], where b is not persisted, becomes [a,
                // null, null].
                if (val == null || val.getMBeanServer() == null || !val.isPersisted() || !val.isPersistable())
                    elems[i] = null;
                else
                    elems[i] = val;
            }
            return elems;
        }
        else {
            // A single value is returned as it is, with no server or persistence checks; null
            // passes through.
            final MBean val = (MBean)obj;
            return val != null ? val : null;
        }
    }

    @Override
    public final Object deserialize(final DsjiEvaluationContext evalContext,
                                    final SerializedVariable value) {
        // Assumes the session context is a UserSessionContext; any other type fails the cast with
        // a ClassCastException.
        final UserSessionContext userSessionContext = (UserSessionContext)evalContext.getSessionContext();
        final GroupSessionContext groupSessionContext = userSessionContext.getGroupSessionContext();
        final MBeanServerAdmin mbeanServerAdmin = groupSessionContext.getMBeanServerAdmin();

        if (value.isAnArray()) {
            // The restored array is updated in place and then returned.
            final MBean[] mbeans = (MBean[])value.getValueAsObject();
            for (int i = 0; i < mbeans.length; i++) {
                if (mbeans[i] != null) {
                    try {
                        final long mbeanServerId = mbeans[i].getServerId();
                        // A negative id clears the entry without logging a warning.
                        if (mbeanServerId < 0)
                            mbeans[i] = null;
                        else {
                            final MBeanServer mbeanServer = mbeanServerAdmin.getObjectById(mbeanServerId);
                            if (mbeanServer == null || mbeanServerId < 0) {
                                logger.warn(String.format("Invalid MBeanServer ID %d for MBean %s", mbeanServerId, mbeans[i]));
                                mbeans[i] = null;
                            }
                            else
                                mbeans[i].setMBeanServer(mbeanServer);
                        }
                    }
                    catch (StatementException e) {
                        // A failed lookup clears only this entry, and the loop goes on with the
                        // next one.
                        logger.warn(e);
                        mbeans[i] = null;
                    }
                }
            }

            return mbeans;
        }
        else {
            final MBean mbean = (MBean)value.getValueAsObject();
            if (mbean == null)
                return mbean;
            else {
                // A negative server id gives null without a lookup or a warning.
                final long mbeanServerId = mbean.getServerId();
                if (mbeanServerId < 0)
                    return null;
                else {
                    try {
                        final MBeanServer mbeanServer = mbeanServerAdmin.getObjectById(mbeanServerId);
                        if (mbeanServer == null || mbeanServerId < 0) {
                            logger.warn(String.format("Invalid MBeanServer ID %d for MBean %s", mbeanServerId, mbean));
                            return null;
                        }
                        else {
                            mbean.setMBeanServer(mbeanServer);
                            return mbean;
                        }
                    }
                    catch (StatementException e) {
                        logger.warn(e);
                        return null;
                    }
                }
            }
        }
    }
}
