package com.melrotia.dsji;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.melrotia.doclets.Hidden;
import com.melrotia.dsji.grammar.ExprValue;
import com.melrotia.dsji.grammar.NotPersistableVariableException;
import com.melrotia.dsji.grammar.ReadOnlyVariableException;
import com.melrotia.dsji.grammar.UndefinedVariableException;
import com.melrotia.dsji.grammar.expr.ExprContext;
import com.melrotia.dsji.grammar.expr.GenericExpr;
import com.melrotia.dsji.grammar.expr.IntermediateExpr;
import com.melrotia.dsji.grammar.expr.LambdaExpr;
import com.melrotia.dsji.grammar.expr.ValueSource;
import com.melrotia.dsji.grammar.expr.ValueSourceExpr;
import com.melrotia.dsji.shellobjects.DsjiShellObject;
import com.melrotia.dsji.shellobjects.Reference;
import com.melrotia.dsji.shellobjects.SymbolTable;
import com.melrotia.dsji.shellobjects.Type;
import com.melrotia.dsji.type.TypeProxy;
import com.melrotia.dsji.util.DsjiGrammar;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.grammar.UnsupportedTypeException;
import com.melrotia.util.PrintString;
import com.melrotia.util.Utils;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.management.ObjectName;

import org.apache.log4j.Logger;

/**
 * The Variables class stores user- and programmer-based variable and related methods.
 * It is also used to hold the current set of variables.
 */
public class Variables {
    private static final Logger logger = Logger.getLogger(Variables.class);

    private DsjiSessionContext sessionContext = null;
    private Variables parentVariables = null;
    private final SymbolTable symbolTable = new SymbolTable();

    private final ScopeType scopeType;

    /**
     * Construct a Variables instance for the group system scope.
     *
     * @return Variables instance
     */
    @Hidden
    public static Variables newGroupScope() {
        // The group system scope is the root of the chain, so it has no parent.
        return new Variables(ScopeType.GroupSystem, null);
    }

    @Hidden
    public static Variables newUserScope(final Variables parentVariables) {
        // A user gets two scopes: a UserShell scope whose parent is a fresh UserSystem scope,
        // which in turn chains to the supplied parent.
        return new Variables(ScopeType.UserShell, new Variables(ScopeType.UserSystem, parentVariables));
    }

    @Hidden
    public static Variables newLambdaScope(final DsjiEvaluationContext evalContext,
                                          final Variables parentVariables)
            throws StatementException {

        // Reuse the parentVariables if it is also a Lambda scope
        if (parentVariables.getScopeType() == ScopeType.Lambda)
            return parentVariables;

        // A new lambda scope is seeded from the session's lambda variable descriptions, when there
        // are any.
        Variables variables = new Variables(ScopeType.Lambda, parentVariables);
        Collection<VariableDescription> variableDescriptions = evalContext.getSessionContext().getLambdaVariables();
        if (variableDescriptions != null)
            variables.init(evalContext, variableDescriptions);

        return variables;
    }

    /**
     * Instantiate a new Variables instance.
     *
     * @param scopeType      ScopeType
     * @param parentVariables Variables instance
     */
    private Variables(final ScopeType scopeType,
                      final Variables parentVariables) {
        this.scopeType = scopeType;
        setParentVariables(parentVariables);
    }

    /**
     * Get the ScopeType.
     *
     * @return ScopeType
     */
    @Hidden
    public ScopeType getScopeType() {
        return this.scopeType;
    }

    /**
     * Set the DsjiSessionContext.
     *
     * @param sessionContext DsjiSessionContext
     */
    @Hidden
    public void setSessionContext(final DsjiSessionContext sessionContext) {

        // The session context is expected to be set once; a different context later is logged as
        // an error but still applied.
        if (this.sessionContext != null && !this.sessionContext.equals(sessionContext))
            logger.error("**** Variables SessionContext changed incorrectly");

        this.sessionContext = sessionContext;

        // Propagation stops at the group system scope, which is shared and must keep its own
        // context, so one user's session never overwrites it.
        if (getParentVariables() != null && getParentVariables().getScopeType() != ScopeType.GroupSystem)
            getParentVariables().setSessionContext(sessionContext);
    }

    /**
     * Get the current SessionContext.
     *
     * @return DsjiSessionContext
     */
    @Hidden
    public DsjiSessionContext getSessionContext() {
        return this.sessionContext;
    }

    /**
     * Get the parent Variables instance.
     *
     * @return Variables instance
     */
    @Hidden
    public Variables getParentVariables() {
        return this.parentVariables;
    }

    /**
     * Set the parent Variables instance.
     *
     * @param parentVariables Variables instance
     */
    @Hidden
    public void setParentVariables(final Variables parentVariables) {
        this.parentVariables = parentVariables;
    }

    /**
     * Get the SymbolTable.
     *
     * @return SymbolTable instance
     */
    @Hidden
    public SymbolTable getSymbolTable() {
        return this.symbolTable;
    }

    /**
     * Is this Variables a Lambda variables instance.
     *
     * @return Is this Variables instance a lambda scope
     */
    @Hidden
    public boolean isLambdaScope() {
        return getScopeType() == ScopeType.Lambda;
    }

    // Test if the variables is of one of the given scope types
    private boolean isOfScopeType(final ScopeType... types) {
        for (ScopeType type : types) {
            if (getScopeType() == type)
                return true;
        }
        return false;
    }

    // Test if the variables is of one of the class types
    private boolean isOfClass(final Class<?> clazzToMatch,
                              final Class<?>[] clazzes) {
        for (Class<?> clazz : clazzes) {
            if (clazz == clazzToMatch)
                return true;
        }
        return false;
    }

    /**
     * Clear all defined variables that are not read-only.
     *
     * @throws StatementException
     */
    public void clear()
            throws StatementException {

        // Names come from this scope and every parent, so clearing also removes user-removable
        // variables held by parent scopes.
        for (final String name : getAllReferenceNames(Reference.IsNotAdminPredicate)) {
            if (!this.isReadOnly(name))
                this.unassign(name);
        }
    }

    /**
     * Get a Type from a given a type name.
     *
     * @param typeName Name of type to retrieve
     * @return Type requested
     * @throws UnsupportedTypeException
     */
    public Type getType(final String typeName)
            throws UnsupportedTypeException {

        return new Type(this.getSessionContext(), typeName);
    }

    /**
     * Get all Types available.
     *
     * @return Array of current Types
     */
    public Type[] getTypes() {
        return this.getSessionContext()
                .getTypeManager()
                .getAllTypes();
    }


    /**
     * Get all the names to the passed object.
     *
     * @param obj Object to retrieve the references of
     * @return Array of String containing names of references to the object
     * @throws StatementException
     */
    public String[] getReferences(final Object obj)
            throws StatementException {

        // Only shell objects track the names that refer to them, so any other object is rejected.
        if (!(obj instanceof DsjiShellObject))
            throw new StatementException("Only references to ShellObjects are available");

        final DsjiShellObject shellObject = (DsjiShellObject) obj;
        return shellObject.getReferences();
    }

    /**
     * Retrieve a Lambda expression by evaluating it.
     *
     * @param lambda String to convert to lambda expression
     * @return LambdaExpr instance
     * @throws StatementException
     */
    public LambdaExpr evalLambda(final DsjiEvaluationContext evalContext,
                                 final String lambda)
            throws StatementException {

        final DsjiSessionContext sessionContext = getSessionContext();
        final DsjiGrammar grammar = sessionContext.getDsjiGrammar();
        return grammar.evaluateLambda(evalContext, lambda);
    }

    /**
     * Assigns the supplied object to the supplied name, replacing any prior object
     * assigned to that name.
     *
     * @param name   Name of variable
     * @param object Object to assign to the Variables name
     * @throws StatementException
     */
    public void assign(final String name,
                       final Object object)
            throws StatementException {

        final DsjiEvaluationContext evalContext = getSessionContext().getEvaluationContext();
        // There is no expression context for a programmatic assignment, so null is passed.
        assignExprValue(evalContext, null, name, ExprValue.create(this.getSessionContext(), object));
    }

    /**
     * Return a String describing the object.
     *
     * @param obj Object to describe
     * @return String describing the object
     * @throws StatementException
     */
    public String describe(final Object obj)
            throws StatementException {
        final PrintString ps = new PrintString();
        final ExprValue exprValue = ExprValue.create(this.getSessionContext(), obj);
        final TypeProxy typeProxy = exprValue.getTypeProxy();
        ps.print(typeProxy.describe(null, exprValue));
        return ps.toString();
    }

    /**
     * Should the value of the variable be persisted between sessions.
     *
     * @param name Variable name to return persisted state
     * @throws UndefinedVariableException
     */
    public boolean isPersisted(final String name)
            throws UndefinedVariableException {

        if (!isDefined(name))
            throw new UndefinedVariableException(name);

        // A read-only variable always reports not persisted, whatever its reference holds.
        if (this.getReference(name).isReadOnly())
            return false;

        // This reads the nearest reference in the chain, matching the checks above.
        final Reference reference = this.getReference(name);
        return reference.isPersisted();
    }

    /**
     * Set whether the variable should be persisted between sessions.
     *
     * @param name    Variable name to set the persisted state
     * @param persist Should the variable be persisted
     * @throws StatementException
     */
    public void setPersisted(final String name,
                             final boolean persist)
            throws StatementException {

        if (!isDefined(name))
            throw new UndefinedVariableException(name);

        if (this.getReference(name).isReadOnly())
            throw new ReadOnlyVariableException(name);

        // A name held only by a parent scope is updated in that scope.
        if (!getSymbolTable().isDefined(name)) {
            getParentVariables().setPersisted(name, persist);
            return;
        }

        final Reference reference = getSymbolTable().getReference(name);

        // Persisting needs both a scope type that persists and a reference that allows it; turning
        // persistence off is always allowed.
        if (persist && (!getScopeType().isPersisted() || !reference.isPersistable()))
            throw new NotPersistableVariableException(name);

        reference.setPersisted(persist);

        // Queuing the reference for deletion lets the store drop the previously saved value.
        if (!persist)
            getSymbolTable().addToDeleteList(reference);
    }

    /**
     * Unassign a Variables name from the previously assigned value, also removing it
     * from the parent Variables contexts.
     *
     * @param name Name of variable to remove
     * @throws StatementException
     */
    public void unassign(final String name)
            throws StatementException {

        if (!isDefined(name))
            throw new UndefinedVariableException(name);

        if (this.getReference(name).isReadOnly()) {
            // Read-only variables cannot be removed
            throw new ReadOnlyVariableException(name);
        }

        // Removal walks up the whole chain, so a name shadowed in several scopes disappears from
        // all of them.
        silentRemove(name);
    }

    /**
     * Initialize the Variables with the values described in the list.
     *
     * @param evalContext DsjiEvaluationContext
     * @param descs       List of VariableDescription to define in Variables
     * @throws StatementException
     */
    @Hidden
    public void init(final DsjiEvaluationContext evalContext,
                     final VariableDescription... descs)
            throws StatementException {

        if (descs != null) {
            // Assign DSJI variables to Variables instance
            init(evalContext, Arrays.asList(descs));
        }
    }

    /**
     * Initialize the Variables with the values described in the collection.
     *
     * @param evalContext DsjiEvaluationContext
     * @param varDescs    Collection of VariableDescription to define in Variables
     * @throws StatementException
     */
    @Hidden
    public void init(final DsjiEvaluationContext evalContext,
                     final Collection<VariableDescription> varDescs)
            throws StatementException {

        // A null collection is treated as nothing to define.
        if (varDescs == null)
            return;

        for (VariableDescription varDesc : varDescs) {
            final String name = varDesc.getName();
            try {
                // Names already defined here or in a parent are kept, so initialisation never
                // overwrites an existing value.
                if (!isDefined(name))
                    assignVariable(evalContext, name, varDesc.getValueType(), varDesc.getValueSource());
            }
            catch (StatementException e) {
                // A failing description is logged and skipped so the remaining ones are still
                // defined.
                logger.error(e);
            }
        }
    }

    /**
     * Add a variable into the SymbolTable.
     *
     * @param evalContext DsjiEvaluationContext
     * @param name        Variable name
     * @param valueType   Variable data type
     * @param valueSource ValueSource
     * @return Updated Variables instance
     * @throws StatementException
     */
    @Hidden
    public Variables addVariable(final DsjiEvaluationContext evalContext,
                                 final String name,
                                 final Class<?> valueType,
                                 final ValueSource<?> valueSource)
            throws StatementException {

        // Unlike assignVariable, this refuses to replace an existing name.
        if (isDefined(name))
            throw new StatementException("Variable %s already defined.", name);

        assignVariable(evalContext, name, valueType, valueSource);
        return this;
    }

    /**
     * Store the object in the SymbolTable.
     *
     * @param evalContext DsjiEvaluationContext
     * @param name        Name of object to store
     * @param variableId  Reference id associated to object
     * @param obj         Object to store
     * @return Reference instance for referring to the assignment
     * @throws StatementException
     */
    @Hidden
    public Reference assignObject(final DsjiEvaluationContext evalContext,
                                  final String name,
                                  final long variableId,
                                  final Object obj)
            throws StatementException {

        final Reference reference = assignExprValue(evalContext, null, name, ExprValue.create(this.getSessionContext(), obj));
        // The id is set after assignment, overriding whatever id the new reference received.
        reference.setReferenceId(variableId);
        return reference;
    }

    /**
     * Assign a value with the name.
     *
     * @param evalContext DsjiEvaluationContext
     * @param exprContext ExprContext of the assignment
     * @param varName     Name of variable to assign
     * @param exprValue   ExprValue
     * @return Reference instance for assignment
     * @throws StatementException
     */
    @Hidden
    public Reference assignExprValue(final DsjiEvaluationContext evalContext,
                                     final ExprContext exprContext,
                                     final String varName,
                                     final ExprValue exprValue)
            throws StatementException {

        // The original reference is captured only when it is writable; for a read-only name
        // assignReference below throws instead.
        Reference origReference = null;
        // With no prior writable value, origPersisted stays true, so the delete-list branch below
        // is skipped.
        boolean origPersisted = true;
        if (isDefined(varName) && !getReference(varName).isReadOnly()) {
            origReference = getReference(varName);
            origPersisted = origReference.isPersisted() && origReference.isPersistable();
        }

        final IntermediateExpr interExpr = new IntermediateExpr(exprContext, varName, exprValue);
        final ExprContext interExprContext = interExpr.getIntermediateExprContext();
        final Reference newReference = new Reference(evalContext, this, interExprContext, varName, null, interExpr);

        if (origReference != null) {
            if (newReference.isPersisted() && newReference.isPersistable()) {
                // The new reference is persisted but the original was not: reset the referenceId
                // and mark it to be copied
                if (!origPersisted) {
                    // A reference id of -1 combined with the copy flag means no stored record
                    // exists yet for this name.
                    newReference.setReferenceId(-1);
                    newReference.setCopyReferenceId(true);
                }
            }
            else if (origPersisted) {
                // If new reference is not persisted, but original is, add it to the delete list
                getSymbolTable().addToDeleteList(origReference);
            }
        }

        return assignReference(newReference);
    }

    /**
     * Assign a value to the variable whose value will come from the valueSource.
     *
     * @param evalContext DsjiEvaluationContext
     * @param varName     Name of variable to assign
     * @param valueType   Class object describing the type to assign
     * @param valueSource ValueSource interface used to dynamically retrieve value
     * @return Reference instance assigned to variable
     * @throws StatementException
     */
    @Hidden
    public Reference assignVariable(final DsjiEvaluationContext evalContext,
                                    final String varName,
                                    final Class<?> valueType,
                                    final ValueSource<?> valueSource)
            throws StatementException {

        final ValueSourceExpr expr = new ValueSourceExpr(varName, valueSource);
        final ExprContext exprContext = expr.newExprContext("Assign Reference", null);
        final Reference reference = new Reference(evalContext, this, exprContext, varName, valueType, expr);

        return assignReference(reference);
    }

    /**
     * Assign a Reference to the SymbolTable.
     *
     * @param reference Reference to assign
     * @return Same Reference instance
     * @throws StatementException
     */
    @Hidden
    public Reference assignReference(final Reference reference)
            throws StatementException {

        // Persistence always follows the scope type, overriding any state the reference had
        // before.
        final boolean isScopePersisted = getScopeType().isPersisted();
        reference.setPersisted(isScopePersisted);
        final String varName = reference.getName();

        // The read-only check searches parent scopes too, so a local assignment cannot shadow a
        // read-only parent variable.
        if (isDefined(varName) && getReference(varName).isReadOnly())
            throw new ReadOnlyVariableException(reference.getName());

        getSymbolTable().assignVariable(reference);

        return reference;
    }

    /**
     * Get the Reference associated with the variable name.
     *
     * @param name Name of variable to retrieve
     * @return Reference instance
     */
    @Hidden
    public Reference getReference(final String name) {
        // The local table wins, so a name in a child scope hides the same name in its parents.
        if (getSymbolTable().isDefined(name))
            return getSymbolTable().getReference(name);

        if (getParentVariables() != null)
            return getParentVariables().getReference(name);

        // Null means the name is defined nowhere in the chain; callers check isDefined first.
        return null;
    }

    /**
     * Determine if the variable is defined.
     *
     * @param name Name of variable to retrieve
     * @return Does the variable exist
     */
    public boolean isDefined(final String name) {
        return getSymbolTable().isDefined(name) || ((getParentVariables() != null) && getParentVariables().isDefined(name));
    }

    /**
     * Determine if the variable is assigned and if it is readonly.
     *
     * @param name Variable name to query
     * @return Boolean indicating if the variable is readonly
     * @throws StatementException
     */
    public boolean isReadOnly(final String name)
            throws StatementException {

        if (!isDefined(name))
            throw new UndefinedVariableException(name);

        return this.getReference(name).isReadOnly();
    }

    /**
     * Reset the Variables instance to an empty state.
     *
     * @throws StatementException
     */
    @Hidden
    public void reset()
            throws StatementException {
        getSymbolTable().reset();
    }

    /**
     * Remove a variable from the SymbolTable and the parent SymbolTables without regard to read-only status.
     */
    private void silentRemove(final String name)
            throws StatementException {

        // No read-only check happens here; callers must make it first.
        getSymbolTable().remove(name);

        if (getParentVariables() != null)
            getParentVariables().silentRemove(name);
    }

    /**
     * Get the defined variables names with an applied filter.
     *
     * @param pred Predicate to filter names
     * @return List of Variables names after filtering
     */
    @Hidden
    public List<String> getAllReferenceNames(final Predicate<Reference> pred) {

        final Iterable<Reference> admins = Iterables.filter(getAllReferences(), pred);
        return Lists.newArrayList(Iterables.transform(admins, Reference.AsNameFunction));
    }

    /**
     * Get the current variables as a collection of References.
     *
     * @return Collection of Reference objects
     */
    @Hidden
    private Collection<Reference> getAllReferences() {
        // A set is used, so a reference reachable through more than one scope appears once.
        Set<Reference> references = Sets.newHashSet();

        if (getParentVariables() != null)
            references.addAll(getParentVariables().getAllReferences());

        references.addAll(getSymbolTable().getReferences());

        return references;
    }

    /**
     * Get a value formatted to be displayed.
     *
     * @param val            Object that is the value to format
     * @param abbreviate     Boolean indicating if value should be abbreviated
     * @param protectQuotes  Boolean indicating if quotes should be protected
     * @return Formated value
     */
    @Hidden
    public static String getValueAsString(final Object val,
                                          final boolean abbreviate,
                                          final boolean protectQuotes) {
        if (val == null)
            return "null";

        // These types print through their own toString without quoting.
        if ((val instanceof Class) || (val instanceof Date) || (val instanceof Boolean) ||
                (val instanceof Number) || (val instanceof Type))
            return val.toString();

        else if (val instanceof String) {

            if (abbreviate) {
                // Replace tabs and newlines with text
                final String str = ((String) val).replaceAll("\n", "\\\\n").replaceAll("\t", "\\\\t");
                // Strings longer than 30 characters keep 29 and gain "...", giving 32 characters
                // before quoting; a 40 character string becomes its first 29 plus "...".
                return Utils.quote(str.length() <= 30 ? str : str.substring(0, 29) + "...");
            }
            else {
                final String text = (String) val;
                // Only double quotes are escaped; other characters are passed through unchanged.
                final String str = protectQuotes ? text.replaceAll("\"", "\\\\\"") : text;
                return Utils.quote(str);
            }

        } else if (val instanceof Character)
            return String.format("'%s'", val);

        else if (val instanceof Variables)
            return String.format("%d variables defined", ((Variables) val).getAllReferenceNames(Reference.IsNotAdminPredicate).size());

        else if (val instanceof ObjectName)
            return String.format("[%s]", val.toString());

        else if (val instanceof ReportOutput)
            return ((ReportOutput) val).getReportOutput(val);

        else
            // Default case, like for an array of something
            return val.toString();
    }

    /**
     * Get a value formatted to be displayed in WebDav.
     *
     * @param val            Object that is the value to format
     * @return Formated value
     */
    @Hidden
    public static String getWebDavValue(final Object val) {
        if (val == null)
            return "null";

        // Strings are wrapped in quotes with no escaping or abbreviation.
        if (val instanceof String)
            return String.format("\"%s\"", val.toString());

        else if (val instanceof Variables)
            return String.format("%d variables defined", ((Variables) val).getAllReferenceNames(Reference.IsNotAdminPredicate).size());

        else if (val instanceof ObjectName)
            return String.format("%s", val.toString());

        else if (val instanceof WebDavValue)
            return ((WebDavValue) val).getWebDavValue(val);

        else
            return getValueAsString(val, false, false);
    }

    /**
     * Return a list of VariableInfo objects filtered on class and ScopeType.
     * @param classTypes Array of Class objects filter to apply to classes
     * @param scopeTypes Array of ScopeTypes to filter to apply to scope types
     * @return List of VariableInfo objects.
     */
    public List<VariableInfo> asList(final Class<?>[] classTypes,
                                     final ScopeType... scopeTypes) {

        final List<VariableInfo> varList = Lists.newArrayList();

        // Check for ScopeType matches
        if (scopeTypes == null ||
                scopeTypes.length == 0 ||
                isOfScopeType(scopeTypes)) {
            final Collection<Reference> refs = getSymbolTable().getReferences(Reference.IsNotAdminPredicate);
            for (final String name : getSymbolTable().getVariableNames(refs)) {

                final VariableInfo varInfo = getVariableSummary(name);

                // Check for class type matches
                if (classTypes == null ||
                        classTypes.length == 0 ||
                        isOfClass(varInfo.getClazz(), classTypes))
                    varList.add(varInfo);
            }
        }

        // Parent entries are appended after this scope's, so local variables come first.
        if (getParentVariables() != null)
            varList.addAll(this.getParentVariables().asList(classTypes, scopeTypes));

        return varList;
    }

    // Retrieve a summary of the Reference object
    private VariableInfo getVariableSummary(final String name) {

        // These defaults are what a variable shows when evaluating it fails.
        Class<?> clazz = Object.class;
        String typeDesc = "Unknown";
        String valueDesc = "Unknown";
        String webdavValue = "Unknown";
        boolean anArray = false;
        Object value = null;

        try {
            // Evaluating the expression here may run a value source, so listing variables can have
            // side effects.
            final DsjiEvaluationContext evalContext = getSessionContext().getEvaluationContext();
            final Reference reference = this.getReference(name);

            final GenericExpr expr = reference.getExpr();
            final ExprContext exprContext = reference.getExprContext();
            final ExprValue exprValue = expr.getExprValue(evalContext, this, exprContext);
            final TypeProxy typeProxy = exprValue.getTypeProxy();

            clazz = typeProxy.getProxyClass();
            typeDesc = clazz.getSimpleName() + (expr.isAnArray(evalContext, this, exprContext) ? "[]" : "");
            value = expr.getValue(evalContext, this, exprContext);

            if (expr.isAnArray(evalContext, this, exprContext)) {
                anArray = true;
                final int length = Array.getLength(value);
                // Arrays are summarised by length; 1 gives "1 element", 3 gives "3 elements".
                valueDesc = String.format("%d element%s", length, (length == 1) ? "" : "s");
                webdavValue = valueDesc;
            }
            else {
                anArray = false;
                valueDesc = getValueAsString(value, true, false);
                webdavValue = getWebDavValue(value);
            }
        }
        catch (StatementException e) {
            // A failing variable is logged and still listed with the defaults, so one bad value
            // does not stop the listing.
            logger.error("Processing variable: " + name, e);
        }

        return new VariableInfo(name, clazz, anArray, typeDesc, valueDesc, webdavValue, value);
    }

    // Build the output definition list
    private String getOutput(final int maxNameLen) {
        final PrintString ps = new PrintString();

        // Parent scopes print first, so output runs from the outermost scope down to this one.
        if (getParentVariables() != null)
            ps.printf("%s\n", getParentVariables().getOutput(maxNameLen));

        final Collection<Reference> refs = getSymbolTable().getReferences(Reference.IsNotAdminPredicate);
        List<String> names = getSymbolTable().getVariableNames(refs);
        ps.printf("** %s Variables **\n", getScopeType().getDescription());
        if (names.size() == 0)
            ps.println("None defined.");

        for (final String name : names) {
            final VariableInfo varInfo = getVariableSummary(name);
            ps.printf("%s : %s %s\n", Utils.constantWidth(name, maxNameLen), Utils.constantWidth(varInfo.getTypeDesc(), 25), varInfo.getValueDesc());
        }

        return ps.toString();
    }

    @Override
    public String toString() {
        // Width of the longest non-admin variable name
        final int maxlen = Utils.getMaxWidth(getAllReferenceNames(Reference.IsNotAdminPredicate), null);
        return getOutput(maxlen);
    }
}
