/*
 * Supplies the shared base for expression-tree nodes. Each node holds only static facts: a name, a
 * top-level flag, a unique id and an ordered list of child expressions. Everything that changes
 * per run lives in the ExprContext passed to each call: the value, the evaluated flag, the return,
 * break and continue flags, and the static-reference flag. evaluate clears flags with init, calls
 * validateTypes, then calls the subclass's computeExprValue and stores the result in the context.
 * Readers such as getValue, getTypeProxy, getFieldValue and invokeMethod then work from that
 * stored value, and each child reaches its own context through getChildExprContext.
 */
package com.melrotia.dsji.grammar.expr;

import com.google.common.collect.Lists;
import com.google.common.primitives.Primitives;
import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.ExprValue;
import com.melrotia.dsji.type.Parameters;
import com.melrotia.dsji.type.PojoProxy;
import com.melrotia.dsji.type.TypeProxy;
import com.melrotia.polydsl.grammar.NoSuchAttributeException;
import com.melrotia.polydsl.grammar.ParserException;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.grammar.UnsupportedTypeException;
import com.melrotia.util.Utils;

import java.lang.reflect.Array;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public abstract class AbstractExpr
        implements GenericExpr {

  /**
   * Shared by every expression instance. Being atomic, it still hands out distinct ids when nodes
   * are built on several threads.
   */
  private static AtomicLong idGenerator = new AtomicLong(0);
  protected static int Inc = 4;
  /**
   * Children in positional order. Entries may be null, and reset, setEvaluated, validateExpr and
   * exprListToStringList skip those entries.
   */
  private final List<GenericExpr> exprList = Lists.newArrayList();
  /**
   * Fixed at construction from the shared counter, so the first three nodes built get ids 0, 1 and
   * 2.
   */
  private final long exprId = idGenerator.getAndIncrement();
  private final String name;
  private final boolean topLevelExpr;

  /**
   * A null list leaves this node with no children. Otherwise the given elements are added to this
   * node's own list, so later changes to the caller's list do not reach it.
   */
  protected AbstractExpr(final String name,
                         final boolean topLevelExpr,
                         final List<GenericExpr> exprList) {
    this.name = name;
    this.topLevelExpr = topLevelExpr;

    if (exprList != null)
      getExprList().addAll(exprList);
  }

  public String getName() {
    return name;
  }

  public boolean isReadOnly() {
    return false;
  }

  public boolean isTopLevelExpr() {
    return this.topLevelExpr;
  }

  public List<GenericExpr> getExprList() {
    return this.exprList;
  }

  public int argCount() {
    return getExprList().size();
  }

  /**
   * An out-of-range index returns null rather than throwing. For example, with two children
   * getExpr(2) and getExpr(-1) both give null.
   */
  public GenericExpr getExpr(final int i) {
    if (i >= 0 && i < getExprList().size())
      return getExprList().get(i);
    else
      return null;
  }

  public long getExprId() {
    return this.exprId;
  }

  /**
   * Subclasses may override this to return a specialised context that their computeExprValue then
   * casts to.
   */
  public ExprContext newExprContext(final String name, final ExprContext oldExprContext) {
    return new ExprContext(name, this, oldExprContext);
  }

  /**
   * Only recurses into the children; the per-run state of this node lives in its ExprContext, not
   * here.
   */
  public void reset() {
    for (final GenericExpr childExpr : getExprList()) {
      if (childExpr != null)
        childExpr.reset();
    }
  }

  /**
   * Clears the evaluated flag for this node and, through setEvaluated, for its whole subtree
   * before a new evaluation.
   */
  public void init(final ExprContext exprContext) {
    this.setEvaluated(exprContext, false);
  }

  protected void setExprValue(final ExprContext exprContext, final ExprValue exprValue) {
    exprContext.setExprValue(exprValue);
  }

  /**
   * Only reads what the last evaluate stored in the context, which may still be null if nothing
   * was stored. evalContext and variables are not read here.
   */
  public ExprValue getExprValue(final DsjiEvaluationContext sessionContext,
                                final Variables variables,
                                final ExprContext exprContext)
          throws StatementException {
    return exprContext.getExprValue();
  }

  public boolean containsReturnStmt(final ExprContext exprContext) {
    return exprContext.containsReturnStmt();
  }

  public ExprValue getReturnStmtValue(final ExprContext exprContext) {
    return exprContext.getReturnStmtValue();
  }

  /**
   * Sets the flag as well as the value, so containsReturnStmt reports true afterwards.
   */
  public void setReturnStmtValue(final ExprContext exprContext, final ExprValue returnStmtValue) {
    exprContext.setContainsReturnStmt(true);
    exprContext.setReturnStmtValue(returnStmtValue);
  }

  public boolean isStaticReference(final ExprContext exprContext) {
    return exprContext.isStaticReference();
  }

  public void setStaticReference(final ExprContext exprContext, final boolean staticReference) {
    exprContext.setStaticReference(staticReference);
  }

  public boolean containsContinueStmt(final ExprContext exprContext) {
    return exprContext.containsContinueStmt();
  }

  public void setContainsContinueStmt(final ExprContext exprContext, final boolean containsContinueStmt) {
    exprContext.setContainsContinueStmt(containsContinueStmt);
  }

  public boolean containsBreakStmt(final ExprContext exprContext) {
    return exprContext.containsBreakStmt();
  }

  public void setContainsBreakStmt(final ExprContext exprContext, final boolean containsBreakStmt) {
    exprContext.setContainsBreakStmt(containsBreakStmt);
  }

  public boolean isEvaluated(final ExprContext exprContext) {
    return exprContext.isEvaluated();
  }

  /**
   * A null context is ignored. Otherwise the flag is pushed down to each non-null child using that
   * child's own context, so one call marks the entire subtree.
   */
  public void setEvaluated(final ExprContext exprContext, final boolean evaluated) {
    if (exprContext == null)
      return;

    exprContext.setEvaluated(evaluated);

    for (final GenericExpr childExpr : getExprList()) {
      if (childExpr == null)
        continue;

      final ExprContext childExprContext = exprContext.getChildExprContext(childExpr);
      childExpr.setEvaluated(childExprContext, evaluated);
    }
  }

  /**
   * Reads the child at pos from its own context. The base getValue does not evaluate, so that
   * child must already have been evaluated into that context.
   */
  protected Object getValue(final DsjiEvaluationContext evalContext,
                            final Variables variables,
                            final ExprContext exprContext,
                            final int pos)
          throws StatementException {
    final GenericExpr childExpr = getExpr(pos);
    final ExprContext childExprContext = exprContext.getChildExprContext(childExpr);
    return childExpr.getValue(evalContext, variables, childExprContext);
  }

  /**
   * Unwraps the stored ExprValue into the plain object it carries.
   */
  public Object getValue(final DsjiEvaluationContext evalContext,
                         final Variables variables,
                         final ExprContext exprContext)
          throws StatementException {
    final ExprValue exprValue = getExprValue(evalContext, variables, exprContext);
    return exprValue.getObjectValue();
  }

  /**
   * Null children are skipped, so the result can hold fewer entries than argCount.
   */
  protected List<String> exprListToStringList() {
    final List<String> strList = Lists.newArrayList();
    for (final GenericExpr childExpr : getExprList()) {
      if (childExpr != null)
        strList.add(childExpr.toString());
    }
    return strList;
  }

  public boolean saveToHistory() {
    return true;
  }

  /**
   * The default performs no type check and returns null; evaluate ignores the returned class.
   */
  public Class<?> validateTypes(final DsjiEvaluationContext evalContext,
                                final Variables variables,
                                final ExprContext exprContext)
          throws StatementException {
    return null;
  }

  /**
   * init runs first so flags left from a previous run are cleared before validation. The value is
   * stored in the context before returning this, so callers can read it back with getValue or
   * getExprValue.
   */
  public GenericExpr evaluate(final DsjiEvaluationContext evalContext,
                              final Variables variables,
                              final ExprContext exprContext)
          throws StatementException {
    this.init(exprContext);

    this.validateTypes(evalContext, variables, exprContext);

    final ExprValue exprValue = this.computeExprValue(evalContext, variables, exprContext);
    this.setExprValue(exprContext, exprValue);

    return this;
  }

  /**
   * evaluate returns the expression whose value was stored, and the value is read back from the
   * same context.
   */
  public Object evaluateAndGetValue(final DsjiEvaluationContext evalContext,
                                    final Variables variables,
                                    final ExprContext exprContext)
          throws StatementException {
    final GenericExpr expr = evaluate(evalContext, variables, exprContext);
    return expr.getValue(evalContext, variables, exprContext);
  }

  public ExprValue evalAndGetExprValue(final DsjiEvaluationContext evalContext,
                                       final Variables variables,
                                       final ExprContext exprContext)
          throws StatementException {
    final GenericExpr expr = evaluate(evalContext, variables, exprContext);
    return expr.getExprValue(evalContext, variables, exprContext);
  }

  /**
   * Resolves a simple class name through the session's type manager and returns the proxied Java
   * class.
   */
  public Class<?> getClassForName(final DsjiEvaluationContext evalContext,
                                  final String className)
          throws UnsupportedTypeException {
    return evalContext.getSessionContext().getTypeManager()
                      .getTypeProxyForSimpleClassName(className).getProxyClass();
  }

  public void validateExpr()
          throws ParserException {
    for (final GenericExpr childExpr : getExprList()) {
      if (childExpr != null)
        childExpr.validateExpr();
    }
  }

  public TypeProxy getTypeProxy(final DsjiEvaluationContext evalContext,
                                final Variables variables,
                                final ExprContext exprContext)
          throws StatementException {
    final ExprValue exprValue = getExprValue(evalContext, variables, exprContext);
    return exprValue.getTypeProxy();
  }

  /**
   * Dispatches on the type of the stored value. The proxy receives this expression and its context
   * together with the method name and parameters.
   */
  public Object invokeMethod(final DsjiEvaluationContext evalContext,
                             final Variables variables,
                             final ExprContext exprContext,
                             final String methodName,
                             final Parameters params)
          throws StatementException {
    final ExprValue exprValue = getExprValue(evalContext, variables, exprContext);
    final TypeProxy typeProxy = exprValue.getTypeProxy();
    return typeProxy.invokeMethod(evalContext, variables, exprContext, this, methodName, params);
  }

  /**
   * For array values only the field name "length" is recognised; for an int[3] it returns 3, and
   * any other name throws NoSuchAttributeException. Non-array values delegate to their type proxy.
   */
  public Object getFieldValue(final DsjiEvaluationContext evalContext,
                              final Variables variables,
                              final ExprContext exprContext,
                              final String fieldName)
          throws StatementException {
    if (isAnArray(evalContext, variables, exprContext)) {
      if (fieldName.equals("length"))
        return Array.getLength(getValue(evalContext, variables, exprContext));

      throw new NoSuchAttributeException(fieldName);
    }

    return getExprValue(evalContext, variables, exprContext).getTypeProxy()
                                                            .getFieldValue(evalContext, variables, exprContext, this, fieldName);
  }

  /**
   * The stored raw object must be a Class, as for a static reference; otherwise the cast throws
   * ClassCastException.
   */
  public Object invokeStaticMethod(final DsjiEvaluationContext sessionContext,
                                   final Variables variables,
                                   final ExprContext exprContext,
                                   final String methodName,
                                   final Parameters params)
          throws StatementException {
    final Class<?> clazz = (Class<?>) getExprValue(sessionContext, variables, exprContext).getRawObject();
    return PojoProxy.invokeStaticMethod(clazz, methodName, params);
  }

  public Object getStaticFieldValue(final DsjiEvaluationContext evalContext,
                                    final Variables variables,
                                    final ExprContext exprContext,
                                    final String fieldName)
          throws StatementException {
    return PojoProxy.getStaticFieldValue((Class<?>) getExprValue(evalContext, variables, exprContext).getRawObject(), fieldName);
  }

  public boolean isArrayElementReference() {
    return false;
  }

  public boolean isAttributeReference() {
    return false;
  }

  /**
   * Only NamedReference nodes count as variable references, which decides the branch
   * AssignmentExpr takes.
   */
  public boolean isVariableReference() {
    return this instanceof NamedReference;
  }

  /**
   * A missing stored value counts as not an array instead of failing.
   */
  public boolean isAnArray(final DsjiEvaluationContext evalContext,
                           final Variables variables,
                           final ExprContext exprContext)
          throws StatementException {
    final ExprValue exprValue = getExprValue(evalContext, variables, exprContext);
    return exprValue != null && exprValue.isArray();
  }

  /**
   * Collapses the type into one of three kinds. String stays String, primitives become their
   * wrappers and wrappers stay as they are, so int and Integer both give Integer. Anything else,
   * such as a List, gives Object.
   */
  public Class<?> getExprClass(final DsjiEvaluationContext evalContext,
                               final Variables variables,
                               final ExprContext exprContext)
          throws StatementException {
    final TypeProxy typeProxy = getTypeProxy(evalContext, variables, exprContext);
    final Class<?> clazz = typeProxy.getProxyClass();
    if (clazz == String.class)
      return String.class;
    else if (clazz.isPrimitive())
      return Primitives.wrap(clazz);
    else if (Primitives.isWrapperType(clazz))
      return clazz;
    else
      return Object.class;
  }

  /**
   * Prefixes the result of Utils.sp(indent) to toString.
   */
  public String toIndentedString(final int indent) {
    return String.format("%s%s", Utils.sp(indent), toString());
  }

}
