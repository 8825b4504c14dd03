/*
 * Binds a shell variable name to the expression that yields its value, and keeps that binding in
 * step with a database row through insert, update and delete calls. A Reference holds the
 * expression and its context, a Variable built on itself, and a referenceId that stays -1 until an
 * insert stores the id the Variable was given. A value of -1 marks a row still to insert; any
 * other value marks a row to update or delete. copyReference swaps a new definition into an
 * existing Reference. Listeners registered on shell-object values log their changes and, on
 * deletion, null the value and write it back. Persistence is skipped for lambda scopes, for values
 * that report they are not persistable, and for references whose persisted flag is false.
 */
package com.melrotia.dsji.shellobjects;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.melrotia.dbms.args.UpdateArg;
import com.melrotia.dbms.session.SessionPoolProvider;
import com.melrotia.dbms.util.IsPersistable;
import com.melrotia.doclets.Hidden;
import com.melrotia.dsji.DsjiDbmsUtils;
import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.ExprValue;
import com.melrotia.dsji.grammar.expr.ExprContext;
import com.melrotia.dsji.grammar.expr.GenericExpr;
import com.melrotia.dsji.grammar.expr.IntermediateExpr;
import com.melrotia.dsji.type.Serializer;
import com.melrotia.dsji.type.TypeProxy;
import com.melrotia.dsji.type.Variable;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.LogLevel;
import com.melrotia.util.Utils;

import java.lang.reflect.Array;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;

public class Reference {
    private static final Logger logger = Logger.getLogger(Reference.class);

    /**
     * Arguments in order are the variable name (or its indexed form), the simple class name of the
     * changed object and the modified attribute name; DeleteMsgFormat takes the name, the class
     * name and the quoted object name.
     */
    private static final String UpdateMsgFormat = "Variable %s updated [%s %s modified]";
    private static final String DeleteMsgFormat = "Variable %s set to null after deletion of [%s %s]";
    private final String name;
    private final DsjiEvaluationContext evalContext;
    private final Variables variables;
    private final Variable variable;
    /**
     * Sentinel -1 means no stored row yet; isInsertableElement, isUpdatableElement and delete all
     * test against it, and insert and delete move it between -1 and a real id.
     */
    private long referenceId = -1;
    /**
     * Defaults to true; insert and update return at once when it is false, and copyReference takes
     * it from the incoming reference.
     */
    private boolean persisted = true;
    private GenericExpr expr = null;
    private ExprContext exprContext = null;
    private Class<?> expectedType = null;
    /**
     * Read from the incoming reference in copyReference to decide whether that reference's id
     * replaces this one's.
     */
    private boolean copyReferenceId = false;
    /**
     * Set by setExpr and by the delete listeners, cleared only after a successful update;
     * SymbolTable.getUpdates selects on it.
     */
    private final AtomicBoolean updated = new AtomicBoolean(false);

    public Reference(final DsjiEvaluationContext evalContext,
                     final Variables variables,
                     final ExprContext exprContext,
                     final String name,
                     final Class<?> expectedType,
                     final GenericExpr expr) throws StatementException {
        this.evalContext = evalContext;
        this.variables = variables;
        this.exprContext = exprContext;
        this.name = name;
        this.expectedType = expectedType;
        this.expr = expr;
        // getSessionContext reads evalContext, so the Variable must be built after that field is
        // assigned; it is handed this Reference itself.
        this.variable = new Variable(this.getSessionContext(), this);
        // The expression is evaluated once here to tag its value with this reference, so
        // construction can fail with StatementException from that evaluation.
        expr.getExprValue(evalContext, variables, exprContext).setReference(this);
    }

    /**
     * Takes over the new reference's definition while keeping this object, its name, contexts and
     * Variable. The id is copied only when the new reference asks for it, so by default the
     * existing row id survives and the next save is an update rather than an insert. setExpr also
     * raises the updated flag, and the Variable's last-modified time is refreshed.
     */
    public void copyReference(final Reference newReference) {
        if (newReference.isCopyReferenceId())
            this.setReferenceId(newReference.getReferenceId());
        this.setPersisted(newReference.isPersisted());
        this.setExpr(newReference.getExpr());
        this.setExprContext(newReference.getExprContext());
        this.setExpectedType(newReference.getExpectedType());
        this.getVariable().updateLastModified();
    }

    public void setCopyReferenceId(final boolean copyReferenceId) {this.copyReferenceId = copyReferenceId;}

    public boolean isCopyReferenceId() {return this.copyReferenceId;}

    public String getName() {
        return this.name;
    }

    public DsjiEvaluationContext getEvalContext() {return this.evalContext;}

    private DsjiSessionContext getSessionContext() {return this.getEvalContext().getSessionContext();}

    private Variables getVariables() {
        return this.variables;
    }

    public ExprContext getExprContext() {return this.exprContext;}

    private void setExpectedType(final Class<?> expectedType) {this.expectedType = expectedType;}

    public Class<?> getExpectedType() {
        return this.expectedType;
    }

    /**
     * True when the expected type is DsjiShellAdmin or a subtype; expects a non-null expected
     * type, which the predicates at the end of the class check first.
     */
    public boolean isAdminReference() {return DsjiShellAdmin.class.isAssignableFrom(this.getExpectedType());}

    /**
     * Asks the current raw value whether it may be stored when it implements IsPersistable; with
     * no value, a null raw object or any other type the answer defaults to true.
     */
    public boolean isPersistable() {
        final ExprContext exprContext = this.getExprContext();
        final ExprValue exprValue = exprContext.getExprValue();
        if (exprValue != null) {
            final Object object = exprValue.getRawObject();
            if (object != null && object instanceof IsPersistable) {
                return ((IsPersistable)object).isPersistable();
            }
        }
        return true;
    }

    /**
     * Exact complement of isInsertableElement, both keyed on the -1 sentinel.
     */
    public boolean isUpdatableElement() {
        return this.getReferenceId() != -1;
    }

    public boolean isInsertableElement() {
        return this.getReferenceId() == -1;
    }

    public GenericExpr getExpr() {return this.expr;}


    public Variable getVariable() {
        return this.variable;
    }

    /**
     * Re-evaluates the Variable against the current context and variables before returning it, so
     * the persistence methods always store the latest value.
     */
    public Variable evaluateVariable() throws StatementException {
        this.getVariable().evaluate(this.getEvalContext(), this.getVariables());
        return this.variable;
    }

    public boolean isPersisted() {return this.persisted;}

    public void setPersisted(final boolean persisted) {this.persisted = persisted;}

    public boolean isReadOnly() {return this.getExpr().isReadOnly();}

    public void setUpdated(final boolean val) {this.updated.set(val);}


    /**
     * Marks the reference updated on every call, even if the same expression is passed again.
     */
    public void setExpr(final GenericExpr expr) {
        this.setUpdated(true);
        this.expr = expr;
    }

    public void setExprContext(final ExprContext exprContext) {this.exprContext = exprContext;}

    public boolean isUpdated() {return this.updated.get();}

    public boolean hasSerialization() throws StatementException {return this.getSerializer() != null;}

    public long getReferenceId() {return this.referenceId;}

    public boolean isAnArray() throws StatementException {
        return this.getExpr().isAnArray(this.getEvalContext(), this.getVariables(), this.getExprContext());
    }

    public void setReferenceId(final long referenceId) {this.referenceId = referenceId;}

    /**
     * Evaluates the expression and falls back to fixed placeholder text for a null value or a
     * failed evaluation, so it can be used in log messages without throwing.
     */
    public String getClassName() {
        try {
            final Object val = this.getExpr().getValue(this.getEvalContext(), this.getVariables(), this.getExprContext());
            return val != null ? val.getClass().getName() : "null value";
        }
        catch (StatementException e) {
            return "Unknown type";
        }
    }

    @Override
    public String toString() {
        return String.format("(%d %s %s %s %s)",
                             this.getReferenceId(),
                             this.getName(),
                             this.getClassName(),
                             this.getExprContext(),
                             this.getExprContext());
    }

    /**
     * Registers a listener keyed by this reference's plain name on the current value when that
     * value is a non-array DsjiShellObject; a null value or any other type gets no listener.
     * Per-element listeners for arrays come from the indexed overload.
     */
    public void addReferenceListener() throws StatementException {
        final Object val = this.getExpr().getValue(this.getEvalContext(), this.getVariables(), this.getExprContext());

        if (val == null)
            return;

        if (val instanceof DsjiShellObject) {
            final DsjiShellObject shellObject = (DsjiShellObject)val;

            if (!val.getClass().isArray()) {
                // Captured once so the listener's messages keep the name of the variable it was
                // registered for.
                final String name = this.getName();
                shellObject.addReferenceListener(new ReferenceListener(this.getName()) {
                    @Override
                    public void onUpdate(final DsjiShellObject shellObject, final String attribName)
                            throws StatementException {
                        // Only logs the change; it neither raises the updated flag nor persists
                        // anything.
                        final String msg = String.format(UpdateMsgFormat, name, shellObject.getClass()
                                                                                           .getSimpleName(), attribName);
                        final Variable variable = Reference.this.getVariable();
                        final DsjiSessionContext sessionContext = variable.getSessionContext();
                        sessionContext.addLogEntry(logger, LogLevel.Info, true, msg);
                    }

                    @Override
                    public void onDelete(final DsjiShellObject shellObject) throws StatementException {
                        // The flag is raised before the expression is replaced with null. In a
                        // lambda scope the null stays in memory only; otherwise the change is
                        // logged and the null value is written to the stored row.
                        Reference.this.setUpdated(true);
                        Reference.this.setToNull();

                        if (!Reference.this.getVariables().isLambdaScope()) {
                            final String msg = String.format(DeleteMsgFormat, name, shellObject.getClass()
                                                                                               .getSimpleName(), Utils.quote(shellObject.getName()));

                            final Variable variable = Reference.this.getVariable();
                            final DsjiSessionContext sessionContext = variable.getSessionContext();
                            sessionContext.addLogEntry(logger, LogLevel.Info, true, msg);
                            Reference.this.update(Reference.this.getVariable().getSessionContext());
                        }
                    }
                });
            }
        }
    }

    /**
     * Registers a listener named as an indexed reference on one array element; for name "xs" and
     * index 2 the key is "xs[2]". On deletion it re-evaluates the whole expression, writes null
     * into that slot by reflection and, outside a lambda scope, logs through the shell object and
     * persists the array.
     */
    public void addReferenceListener(final Object val, final int index) {
        if (val != null && val instanceof DsjiShellObject) {
            final String name = SymbolTable.getIndexRef(this.getName(), index);
            final DsjiShellObject dsjiShellObject = (DsjiShellObject)val;
            dsjiShellObject.addReferenceListener(new ReferenceListener(name) {
                @Override
                public void onUpdate(final DsjiShellObject shellObject,
                                     final String attribName) throws StatementException {
                    final String msg = String.format(UpdateMsgFormat, name, shellObject.getClass()
                                                                                       .getSimpleName(), attribName);
                    shellObject.addLogEntry(logger, LogLevel.Info, true, msg);
                }

                @Override
                public void onDelete(final DsjiShellObject shellObject) throws StatementException {
                    Reference.this.setUpdated(true);
                    final Object obj = Reference.this.getExpr()
                                                     .getValue(Reference.this.getEvalContext(), Reference.this.getVariables(), Reference.this.getExprContext());
                    Array.set(obj, index, null);
                    if (!Reference.this.getVariables().isLambdaScope()) {
                        final String msg = String.format(DeleteMsgFormat, name, shellObject.getClass()
                                                                                           .getSimpleName(), Utils.quote(shellObject.getName()));
                        shellObject.addLogEntry(logger, LogLevel.Info, true, msg);
                        Reference.this.update(Reference.this.getVariable().getSessionContext());
                    }
                }
            });
        }
    }

    /**
     * Mirrors the registration: a non-array DsjiShellObject loses the listener under the plain
     * name. For an array whose component type is DsjiShellObject or a subtype, each non-null
     * element loses the listener under its "name[i]" key. The keys must match those used when
     * registering, or listeners stay attached. The current expression is evaluated to find the
     * value, so this must run before the expression is replaced.
     */
    public void removeReferenceListener() throws StatementException {
        final Object val = this.getExpr().getValue(this.getEvalContext(), this.getVariables(), this.getExprContext());

        if (val == null)
            return;

        if (!val.getClass().isArray()) {
            if (val instanceof DsjiShellObject)
                ((DsjiShellObject)val).removeReferenceListener(this.getName());
        }
        else {
            if (DsjiShellObject.class.isAssignableFrom(val.getClass().getComponentType())) {
                final int length = Array.getLength(val);

                for (int i = 0; i < length; i++) {
                    final DsjiShellObject shellObject = (DsjiShellObject)Array.get(val, i);
                    if (shellObject != null) {
                        final String name = SymbolTable.getIndexRef(this.getName(), i);
                        shellObject.removeReferenceListener(name);
                    }
                }
            }
        }
    }

    /**
     * Removes one element listener under the indexed form of the name passed in, not this
     * reference's own name.
     */
    public void removeReferenceListener(final Object val, final String name, final int index) {
        if (val != null && val instanceof DsjiShellObject) {
            ((DsjiShellObject)val).removeReferenceListener(SymbolTable.getIndexRef(name, index));
        }
    }

    /**
     * Does nothing for a reference that was never stored (-1) or lives in a lambda scope. After a
     * successful delete the id goes back to -1, so a later save would insert a new row. A missing
     * serializer or a StatementException is only logged, and the id is then kept.
     */
    public void delete(final DsjiSessionContext sessionContext) {

        if (this.getReferenceId() == -1)
            return;

        if (this.getVariables().isLambdaScope())
            return;

        try {
            if (this.hasSerialization()) {
                final Variable var = this.evaluateVariable();
                DsjiDbmsUtils.delete(SessionPoolProvider.getDefault(), sessionContext, var);
                this.setReferenceId(-1);
            }
            else {
                logger.error(String.format("No serialization defined for deleting %s with type %s",
                                           this.getName(),
                                           this.getClassName()));
            }
        }
        catch (StatementException e) {
            logger.error(e);
        }
    }

    /**
     * After the guards, stores the freshly evaluated Variable and adopts its variableId, which
     * turns the reference from insertable into updatable. Without a serializer the session gets a
     * notice that the variable was created but not persisted, and the id stays -1.
     */
    public void insert(final DsjiSessionContext sessionContext) {

        if (!this.isPersisted())
            return;

        if (!this.isPersistable())
            return;

        if (this.getVariables().isLambdaScope())
            return;

        try {
            if (this.hasSerialization()) {
                final Variable var = this.evaluateVariable();
                DsjiDbmsUtils.insert(SessionPoolProvider.getDefault(), sessionContext, var);
                this.setReferenceId(var.getVariableId());
            }
            else {
                final String msg = String.format("Variable %s created but not persisted.", Utils.quote(this.getName()));
                sessionContext.addLogEntry(logger, LogLevel.Info, true, msg);
                logger.error(String.format("No serialization defined for inserting %s with type %s",
                                           this.getName(),
                                           this.getClassName()));
            }
        }
        catch (StatementException e) {
            logger.error(e);
        }
    }

    /**
     * Writes the last-modified time, the array flag, the serializer name, the value type and the
     * value as a string for the stored row; desc names the variable by class and quoted name. The
     * updated flag is cleared only on success, so after a failure getUpdates still selects this
     * reference.
     */
    public void update(final DsjiSessionContext sessionContext) {

        if (!this.isPersisted())
            return;

        if (!this.isPersistable())
            return;

        if (this.getVariables().isLambdaScope())
            return;

        try {
            if (this.hasSerialization()) {
                final Variable var = this.evaluateVariable();
                final String desc = String.format("%s %s", var.getClass().getSimpleName(), Utils.quote(var.getName()));
                DsjiDbmsUtils.update(SessionPoolProvider.getDefault(),
                                     sessionContext,
                                     desc,
                                     var,
                                     new UpdateArg("lastmodified", var.getLastModified()),
                                     new UpdateArg("anarray", var.isAnArray()),
                                     new UpdateArg("serializername", var.getSerializerName()),
                                     new UpdateArg("valuetype", var.getValueType()),
                                     new UpdateArg("value", var.getValueAsString()));
                this.setUpdated(false);
            }
            else {
                logger.error(String.format("No serialization defined for updating %s with type %s",
                                           this.getName(),
                                           this.getClassName()));
            }
        }
        catch (StatementException e) {
            logger.error(e);
        }
    }

    /**
     * Wraps NULL_VALUE in an intermediate expression under the current context and name, then
     * switches to that expression's own context so that later evaluations read null. setExpr
     * raises the updated flag.
     */
    public void setToNull() {
        final IntermediateExpr expr = new IntermediateExpr(this.getExprContext(), this.getName(), ExprValue.NULL_VALUE);
        this.setExpr(expr);
        this.setExprContext(expr.getIntermediateExprContext());
    }

    /**
     * Taken from the type proxy of the expression as evaluated in the current context;
     * hasSerialization is true exactly when this returns non-null.
     */
    public Serializer getSerializer() throws StatementException {
        final GenericExpr expr = this.getExpr();
        final TypeProxy typeProxy = expr.getTypeProxy(this.getEvalContext(), this.getVariables(), this.getExprContext());
        return typeProxy.getSerializer();
    }

    /**
     * The name given at construction is the key that the removeReferenceListener calls above pass
     * to detach the listener again.
     */
    public abstract static class ReferenceListener {

        private final String name;

        protected ReferenceListener(final String name) {this.name = name;}

        public String getName() {
            return this.name;
        }

        public abstract void onUpdate(final DsjiShellObject shellObject, final String attribName)
                throws StatementException;

        public abstract void onDelete(final DsjiShellObject shellObject) throws StatementException;
    }

    /**
     * Maps a reference to its variable name, for use with Guava transforms.
     */
    @Hidden
    public static final Function<Reference, String> AsNameFunction = new Function<Reference, String>() {
        @Override
        public String apply(final Reference reference) {
            return reference.getName();
        }
    };

    /**
     * Checks for a null expected type first, because isAdminReference reads that type directly.
     */
    @Hidden
    public static final Predicate<Reference> IsAdminPredicate = new Predicate<Reference>() {
        @Override
        public boolean apply(final Reference reference) {
            return reference.getExpectedType() != null && reference.isAdminReference();
        }
    };

    /**
     * Exact negation of IsAdminPredicate; a reference with no expected type counts as non-admin.
     */
    @Hidden
    public static final Predicate<Reference> IsNotAdminPredicate = new Predicate<Reference>() {
        @Override
        public boolean apply(final Reference reference) {
            return reference.getExpectedType() == null || !reference.isAdminReference();
        }
    };
}
