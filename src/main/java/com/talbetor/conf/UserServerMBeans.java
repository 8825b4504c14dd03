/*
 * Publishes the user's logging MBean as a named script variable. The constant pairs a
 * VariableDescription with the constant's name, a declared type and a ValueSource. The ValueSource
 * fetches the value from the evaluation context only when it is read. getVariables walks the
 * constants and returns the descriptions the given user may see.
 */
package com.talbetor.conf;

import com.google.common.collect.Lists;
import com.talbetor.jmx.MBean;
import com.talbetor.jmx.UserSessionContext;
import com.talbetor.shellobjects.User;
import com.melrotia.doclets.Hidden;
import com.melrotia.doclets.IncludeInDocs;
import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.VariableDescription;
import com.melrotia.dsji.grammar.expr.ValueSource;
import com.melrotia.polydsl.grammar.StatementException;

import java.util.List;

@IncludeInDocs
public enum UserServerMBeans {
    /**
     * The session context is cast to UserSessionContext, so reading this variable in any other
     * kind of session throws ClassCastException.
     */
    userLoggingMBean(MBean.class, new ValueSource<MBean>() {
        public MBean getValue(final DsjiEvaluationContext evalContext) throws StatementException {
            return ((UserSessionContext) evalContext.getSessionContext()).getUserMBeans().getUserLoggingMBean();
        }
    });

    private final transient VariableDescription desc;

    private VariableDescription getDesc() {
        return this.desc;
    }

    UserServerMBeans(final Class<?> valueType, final ValueSource<?> valueSource) {
        this.desc = new VariableDescription(name(), valueType, valueSource);
    }

    @Hidden
    public static List<VariableDescription> getVariables(final User user) throws StatementException {
        final List<VariableDescription> varDescList = Lists.newArrayList();
        // A description is kept when it is not a sudo command or when the user is a superuser, in
        // declaration order.
        for (final UserServerMBeans var : UserServerMBeans.values())
            if (!var.getDesc().isSudoCommand() || user.isSuperUser())
                varDescList.add(var.getDesc());
        return varDescList;
    }
}
