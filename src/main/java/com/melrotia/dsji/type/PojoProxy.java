/*
 * Exposes any Java class to the scripting language through reflection: it builds instances, calls
 * static and instance methods, reads and writes public fields, and renders values and class
 * summaries as text. Constructor and method calls go through getConstructor or getMethod, which
 * walk the public members and take the first one whose parameter types fit the Parameters
 * signature according to hasMatchingSignature. A varargs match calls useVarArgParamValues on the
 * Parameters, so getAdjustedParamValues is read only after lookup succeeds. Hidden members are
 * refused, and exceptions thrown by the invoked code are unwrapped into StatementException.
 */
package com.melrotia.dsji.type;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.melrotia.doclets.Hidden;
import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.ExprValue;
import com.melrotia.dsji.grammar.expr.ExprContext;
import com.melrotia.dsji.grammar.expr.GenericExpr;
import com.melrotia.dsji.shellobjects.Type;
import com.melrotia.dsji.util.NumericType;
import com.melrotia.polydsl.grammar.NoSuchAttributeException;
import com.melrotia.polydsl.grammar.NoSuchConstructorException;
import com.melrotia.polydsl.grammar.NoSuchMethodNameException;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.FixedWidthColumns;
import com.melrotia.util.PrintString;
import com.melrotia.util.Utils;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;

public class PojoProxy<T>
        extends TypeProxy {

  /**
   * getProxyClass reports this class and invokeConstructor instantiates it, but instance calls and
   * field access resolve members on the runtime class of the evaluated value instead.
   */
  private final Class<T> proxyClass;

  /**
   * Resolves the class with Class.forName, so a bad name fails here as an IllegalStateException
   * rather than on first use; no serializer is set and the constructor is marked available.
   */
  protected PojoProxy(String className) {
    super(null, true);
    Utils.checkNotNullOrEmpty(className, "Class name");
    try {
      // Unchecked cast: nothing verifies that the loaded class matches T.
      this.proxyClass = (Class<T>) Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw new IllegalStateException("Class not found: " + className, e);
    }
  }

  /**
   * No serializer and no constructor access; delegates to the three-argument form.
   */
  public PojoProxy(Class<T> clazz) {
    this(null, clazz, false);
  }

  public PojoProxy(Class<T> clazz, boolean constructorAvailable) {
    this(null, clazz, constructorAvailable);
  }

  public PojoProxy(SerializerEnum serializer) {
    this(serializer.getSerializer());
  }

  public PojoProxy(Serializer serializer) {
    this(serializer, false);
  }

  /**
   * The proxied class is whatever the serializer reports, so serializer and proxy agree on the
   * type.
   */
  public PojoProxy(Serializer serializer, boolean constructorAvailable) {
    this(serializer, serializer.getSerializerClass(), constructorAvailable);
  }

  public PojoProxy(Serializer serializer, Class<T> clazz, boolean constructorAvailable) {
    super(serializer, constructorAvailable);
    this.proxyClass = clazz;
  }

  public PojoProxy(Serializer serializer, ArraySetter arraySetter, FieldSetter fieldSetter) {
    this(serializer, serializer.getSerializerClass(), arraySetter, fieldSetter);
  }

  public PojoProxy(Serializer serializer, Class<T> clazz, ArraySetter arraySetter, FieldSetter fieldSetter) {
    super(serializer, arraySetter, fieldSetter, true);
    this.proxyClass = clazz;
  }

  @Override
  public Class<?> getProxyClass() {
    return this.proxyClass;
  }

  /**
   * Instantiates the proxied class with the first public, non-Hidden constructor whose parameter
   * types fit the arguments; the evaluation context is checked for null but not otherwise used.
   */
  @Override
  public Object invokeConstructor(final DsjiEvaluationContext evalContext,
                                  final Parameters params)
          throws StatementException {

    Utils.checkNotNull(evalContext, "SessionContext");
    Utils.checkNotNull(params, "Parameters");

    try {
      Constructor constructor = getConstructor(getProxyClass(), params);
      // Read after lookup because a varargs match repacks the trailing arguments into an array
      // inside params.
      Object[] adjustedValues = params.getAdjustedParamValues();
      return constructor.newInstance(adjustedValues);
    }
    catch (InstantiationException e) {
      throw new StatementException(e);
    }
    catch (IllegalAccessException e) {
      throw new StatementException(e);
    }
    catch (InvocationTargetException e) {
      // Unwraps the exception thrown by the constructor itself, so the script sees the real cause
      // rather than the reflection wrapper.
      throw new StatementException(e.getTargetException());
    }
  }

  /**
   * Calls a public static method of any class by name; instance methods with the same name never
   * match because getMethod requires the static flag to equal true.
   */
  public static Object invokeStaticMethod(final Class<?> clazz,
                                          final String methodName,
                                          final Parameters params)
          throws StatementException {

    Utils.checkNotNull(clazz, "Class");
    Utils.checkNotNullOrEmpty(methodName, "Method name");
    Utils.checkNotNull(params, "Parameters");

    try {
      Method method = getMethod(clazz, true, false, methodName, params);
      Object[] adjustedValues = params.getAdjustedParamValues();
      // A null receiver is what Method.invoke takes for a static method.
      return method.invoke(null, adjustedValues);
    }
    catch (InvocationTargetException e) {
      throw new StatementException(e.getTargetException());
    }
    catch (IllegalAccessException e) {
      throw new StatementException(e);
    }
  }

  /**
   * Evaluates expr to get the receiver, then resolves the method against the receiver's runtime
   * class, so methods of a subclass are reachable even when this proxy describes a supertype;
   * static methods are not matched here.
   */
  @Override
  public Object invokeMethod(final DsjiEvaluationContext evalContext,
                             final Variables variables,
                             final ExprContext exprContext,
                             final GenericExpr expr,
                             final String methodName,
                             final Parameters params)
          throws StatementException {

    Utils.checkNotNull(expr, "Expr");
    Utils.checkNotNullOrEmpty(methodName, "Method name");
    Utils.checkNotNull(params, "Parameters");

    try {
      final Object val = expr.getValue(evalContext, variables, exprContext);
      if (val == null)
        throw new StatementException("Cannot call method %s(%s) for null value",
                                     getMethodAndParams(methodName, params), params.getParamDesc());
      final Method method = getMethod(val.getClass(), false, false, methodName, params);
      final Object[] adjustedValues = params.getAdjustedParamValues();
      return method.invoke(val, adjustedValues);
    }
    catch (InvocationTargetException e) {
      throw new StatementException(e.getTargetException());
    }
    catch (IllegalAccessException e) {
      throw new StatementException(e);
    }
  }

  /**
   * getField sees the public fields of the class and its supertypes, so an inherited static field
   * is found too; a Hidden field is reported as not public, and a missing one becomes
   * NoSuchAttributeException carrying only the name.
   */
  public static Object getStaticFieldValue(final Class<?> clazz,
                                           final String fieldName)
          throws StatementException {
    Utils.checkNotNull(clazz, "Class");
    Utils.checkNotNullOrEmpty(fieldName, "Field name");

    try {
      final Field field = clazz.getField(fieldName);
      final int modifiers = field.getModifiers();
      if (!Modifier.isStatic(modifiers))
        throw new NoSuchAttributeException(fieldName + " is not a static field.");
      if (!Modifier.isPublic(modifiers) || field.isAnnotationPresent(Hidden.class))
        throw new NoSuchAttributeException(fieldName + " is not a public field.");

      return field.get(null);
    }
    catch (IllegalAccessException e) {
      throw new StatementException(e);
    }
    catch (NoSuchFieldException e) {
      throw new NoSuchAttributeException(fieldName);
    }
  }

  /**
   * Reads a public instance field of the evaluated value; a null value, a static field or a Hidden
   * field each raise NoSuchAttributeException, so static fields must be read through
   * getStaticFieldValue.
   */
  @Override
  public Object getFieldValue(final DsjiEvaluationContext evalContext,
                              final Variables variables,
                              final ExprContext exprContext,
                              final GenericExpr expr,
                              final String fieldName)
          throws StatementException {

    Utils.checkNotNull(expr, "Expr");
    Utils.checkNotNullOrEmpty(fieldName, "Field name");

    try {
      // Unchecked cast; the value is only used as an Object afterwards.
      final T val = (T) expr.getValue(evalContext, variables, exprContext);
      if (val == null) {
        throw new NoSuchAttributeException("Cannot reference field " + fieldName + " for null value");
      }
      else {
        // Looked up on the runtime class, as in invokeMethod.
        final Class<?> clazz = val.getClass();
        final Field field = clazz.getField(fieldName);
        final int modifiers = field.getModifiers();

        if (Modifier.isStatic(modifiers)) {
          throw new NoSuchAttributeException(fieldName + " is a static field.");
        }

        if (!Modifier.isPublic(modifiers) || field.isAnnotationPresent(Hidden.class)) {
          throw new NoSuchAttributeException(fieldName + " is not a public field.");
        }

        return field.get(val);
      }
    }
    catch (IllegalAccessException e) {
      throw new StatementException(e);
    }
    catch (NoSuchFieldException e) {
      throw new NoSuchAttributeException(fieldName);
    }
  }

  /**
   * Assigns the value of rhsExpr to a public instance field of the value of lhsExpr and returns
   * the right-hand wrapper, so an assignment expression yields the assigned value.
   */
  @Override
  public ExprValue setFieldValue(final DsjiEvaluationContext sessionContext,
                                 final Variables variables,
                                 final GenericExpr lhsExpr,
                                 final ExprContext lhsExprContext,
                                 final String fieldName,
                                 final GenericExpr rhsExpr,
                                 final ExprContext rhsExprContext)
          throws StatementException {

    Utils.checkNotNull(lhsExpr, "LHS Expr");
    Utils.checkNotNullOrEmpty(fieldName, "Field name");
    Utils.checkNotNull(rhsExpr, "RHS Expr");

    try {
      final ExprValue lhsWrapper = lhsExpr.getExprValue(sessionContext, variables, lhsExprContext);
      final Object lhsObject = lhsWrapper.getRawObject();

      final ExprValue rhsWrapper = rhsExpr.getExprValue(sessionContext, variables, rhsExprContext);

      final Object rhsObject = rhsWrapper.getRawObject();

      // Compares the concrete ExprValue wrapper classes by name, so a right side wrapped
      // differently from the left side is rejected before any field lookup; the message adds "
      // array" when the right side is an array.
      if (!lhsWrapper.getClass().getName().equals(rhsWrapper.getClass().getName()))
        throw new StatementException("Type mismatch: cannot assign a " +
                                     rhsExpr.getTypeProxy(sessionContext, variables, rhsExprContext) +
                                     (rhsExpr.isAnArray(sessionContext, variables, rhsExprContext) ? " array" : "") +
                                     " to a " +
                                     lhsExpr.getTypeProxy(sessionContext, variables, lhsExprContext));

      // Resolved on the left object's runtime class.
      final Field field = lhsObject.getClass().getField(fieldName);
      final int modifiers = field.getModifiers();

      if (Modifier.isStatic(field.getModifiers()))
        throw new StatementException("%s is a static field.", fieldName);

      if (!Modifier.isPublic(modifiers) || field.isAnnotationPresent(Hidden.class))
        throw new NoSuchAttributeException(String.format("%s is not a public field.", fieldName));

      // The write is delegated to the field setter held by the left expression's type proxy rather
      // than done with Field.set directly.
      lhsExpr.getTypeProxy(sessionContext, variables, lhsExprContext).getFieldSetter()
             .setFieldValue(field, lhsObject, rhsObject);

      return rhsWrapper;
    }
    catch (IllegalAccessException e) {
      throw new StatementException(e);
    }
    catch (NoSuchFieldException e) {
      throw new NoSuchAttributeException(fieldName);
    }
  }

  /**
   * Renders an array one element per line as "[i] value", and an element whose text spans several
   * lines starts on its own line after "[i]": an array holding "a" and "b\nc" gives "[0]
   * a\n[1]\nb\nc\n". An empty int array prints "No int array elements.". Non-arrays use toString,
   * with null shown as "null".
   */
  @Override
  public String toString(final ExprValue exprValue)
          throws StatementException {
    Utils.checkNotNull(exprValue, "ObjectValue");

    if (exprValue.isArray()) {
      final Object arrayVal = exprValue.getObjectValue();
      final PrintString ps = new PrintString();
      final int length = Array.getLength(arrayVal);
      if (length == 0)
        ps.printf("No %s array elements.", arrayVal.getClass().getComponentType().getSimpleName());
      for (int i = 0; i < length; i++) {
        final Object val = Array.get(arrayVal, i);
        final String str = (val != null) ? val.toString() : "null";
        ps.printf("[%d]%s%s\n", i, str.contains("\n") ? "\n" : " ", str);
      }
      return ps.toString();
    }
    else {
      final Object val = exprValue.getObjectValue();
      return (val != null) ? val.toString() : "null";
    }
  }

  /**
   * Gives an optional "Name:" line, then for arrays the raw class's simple name and size,
   * otherwise the describeClass summary; a Type value is described by the class its proxy wraps
   * rather than as Type itself.
   */
  @Override
  public String describe(final String name,
                         final ExprValue exprValue) {

    Utils.checkNotNull(exprValue, "ObjectValue");

    final PrintString ps = new PrintString();

    if (!Strings.isNullOrEmpty(name))
      ps.println("Name: " + name);

    if (exprValue.isArray()) {
      ps.printf("Type %s with size %d\n",
                exprValue.getRawClass().getSimpleName(),
                exprValue.getArraySize());
    }
    else {
      final Object val = exprValue.getRawObject();
      if (val == null)
        ps.print("null");
      else if (val instanceof Type)
        ps.print(describeClass(((Type) val).getTypeProxy().getProxyClass()));
      else
        ps.print(describeClass(val.getClass()));
    }

    return ps.toString();
  }

  /**
   * Lists the public, non-Hidden constructors declared by the class itself, one per line as
   * "\tName(ArgType, ...)", or "No public constructor." when none qualify, followed by a sorted
   * two-column table of methods.
   */
  public static String describeClass(Class<?> clazz) {
    Utils.checkNotNull(clazz, "Class");

    final PrintString ps = new PrintString();

    final String type = clazz.getSimpleName();
    ps.println("Type: " + type);

    StringBuilder cbuf = new StringBuilder();
    for (Constructor constructor : clazz.getConstructors()) {
      if (Modifier.isPublic(constructor.getModifiers()) &&
          constructor.getDeclaringClass().equals(clazz) &&
          !constructor.isAnnotationPresent(Hidden.class)) {
        List<String> argList = Lists.newArrayList();
        Class[] args = constructor.getParameterTypes();
        for (Class<?> arg : args) {
          argList.add(arg.getSimpleName());
        }
        cbuf.append("\t" + type + "(");
        Joiner.on(", ").skipNulls().appendTo(cbuf, argList);
        cbuf.append(")\n");
      }
    }

    final String str = cbuf.toString();
    // cbuf is empty exactly when no constructor passed the filter.
    if (Strings.isNullOrEmpty(str)) {
      ps.println("No public constructor.");
    }
    else {
      ps.println("Constructors:");
      ps.println(str);
    }

    ps.println("Methods:");
    // Two columns split on the "|=|" marker that each row below places between the signature and
    // "returns ...".
    final FixedWidthColumns cols = new FixedWidthColumns(2, "|=|", "\t");
    for (Method method : clazz.getMethods()) {
      int modifiers = method.getModifiers();
      // Keeps public, non-abstract, non-Hidden methods; the volatile bit on a method is the bridge
      // flag, so bridge methods are skipped. Methods declared by Object are dropped except
      // getClass and toString, while public methods inherited from other classes stay.
      if (Modifier.isPublic(modifiers) && !method.isAnnotationPresent(Hidden.class) &&
          !Modifier.isAbstract(modifiers) && !Modifier.isVolatile(modifiers) &&
          (!method.getDeclaringClass().equals(Object.class) || (method.getName().equals("getClass") || method.getName()
                                                                                                               .equals("toString")))) {

        List<String> argList = Lists.newArrayList();
        Class<?>[] args = method.getParameterTypes();
        for (Class<?> arg : args) {
          argList.add(arg.getSimpleName());
        }

        // For example, a method int size() becomes the row "size()|=|returns int".
        cols.add(String.format("%s%sreturns %s",
                               method.getName() + "(" + Joiner.on(", ").skipNulls().join(argList) + ")",
                               "|=|",
                               method.getReturnType().getSimpleName()));
      }
    }
    ps.println(cols.sort().toString());

    return ps.toString();
  }

  /**
   * Takes the first public, non-Hidden constructor that fits, so with several candidates the
   * choice follows the order getConstructors returns, which is unspecified; the failure message
   * names the class and argument types, such as "Point(int, Object)" when the second argument was
   * null.
   */
  private static Constructor<?> getConstructor(Class<?> clazz,
                                               final Parameters actualParams)
          throws NoSuchConstructorException {

    for (Constructor<?> constructor : clazz.getConstructors()) {
      if (Modifier.isPublic(constructor.getModifiers()) &&
          !constructor.isAnnotationPresent(Hidden.class)) {

        if (hasMatchingSignature(constructor.getParameterTypes(), actualParams)) {
          return constructor;
        }
      }
    }

    throw new NoSuchConstructorException(getMethodAndParams(clazz.getSimpleName(), actualParams));
  }

  /**
   * Same first-fit search over public methods, inherited ones included: the static flag must equal
   * isStatic, abstract methods are skipped, and ignoreHidden lets Hidden methods match (both
   * callers here pass false). Error text reads "Class.method(ArgTypes)".
   */
  private static Method getMethod(Class<?> clazz,
                                  boolean isStatic,
                                  boolean ignoreHidden,
                                  String methodName,
                                  final Parameters actualParams)
          throws NoSuchMethodNameException {

    for (Method method : clazz.getMethods()) {
      int modifiers = method.getModifiers();
      if ((Modifier.isStatic(modifiers) == isStatic) && Modifier.isPublic(modifiers) && !Modifier.isAbstract(modifiers) &&
          (ignoreHidden || !method.isAnnotationPresent(Hidden.class))
          && method.getName().equals(methodName)) {
        if (hasMatchingSignature(method.getParameterTypes(), actualParams)) {
          return method;
        }
      }
    }

    throw new NoSuchMethodNameException(String.format("%s.%s",
                                                       clazz.getSimpleName(),
                                                       getMethodAndParams(methodName, actualParams)));
  }

  /**
   * Tries an exact-arity match first and a varargs match only if that fails; the varargs check may
   * rewrite the argument values in actualParams, so it must stay last.
   */
  private static boolean hasMatchingSignature(final Class<?>[] formalParamTypes,
                                              final Parameters actualParams) {
    final List<Class<?>> formalParams = Lists.newArrayList(formalParamTypes);

    // Checks for variables types that align with the method signature
    if (isSimpleParamMatch(formalParams, actualParams.getSignature()))
      return true;

    // Checks for variable param values that align with a varargs method
    if (isAVarArgsMatch(formalParams, actualParams))
      return true;

    return false;
  }

  /**
   * Matches only when the counts are equal and each position passes areCompatibleParams.
   */
  private static boolean isSimpleParamMatch(final List<Class<?>> formalParams,
                                            final List<Class<?>> actualParams) {
    if (formalParams.size() != actualParams.size())
      return false;

    for (int i = 0; i < formalParams.size(); i++) {
      if (!areCompatibleParams(formalParams.get(i), actualParams.get(i)))
        return false;
    }

    return true;
  }

  /**
   * Treats any method whose last parameter is an array as a varargs candidate. For formals
   * (String, int[]) and actual types (String, Integer, Integer): nonVarArgCnt is 1, the last
   * formal is an array, three actuals is at least one, the leading String matches, and
   * useVarArgParamValues decides the rest, with an IllegalArgumentException meaning no match.
   */
  private static boolean isAVarArgsMatch(final List<Class<?>> formalParams,
                                         final Parameters actualParams) {
    // Now check for varargs match
    int nonVarArgCnt = formalParams.size() - 1;

    // The size test comes first because with no formals nonVarArgCnt is -1.
    if (formalParams.size() == 0 || !formalParams.get(nonVarArgCnt).isArray())
      return false;

    // The N-1 params should match as a non-varargs call
    if (actualParams.getSignature().size() < nonVarArgCnt)
      return false;

    if (!isSimpleParamMatch(formalParams.subList(0, nonVarArgCnt),
                            actualParams.getSignature().subList(0, nonVarArgCnt)))
      return false;

    try {
      actualParams.useVarArgParamValues(formalParams);
      return true;
    }
    catch (IllegalArgumentException e) {
      return false;
    }
  }

  /**
   * NullValue, a null argument, fits any formal that is neither primitive nor an enum, and Object
   * accepts every non-null argument, arrays included. Arrays fit only arrays with an assignable
   * component type, so String[] fits Object[] but int[] does not fit long[]. Otherwise plain
   * assignability, boolean from Boolean, and numeric coercion per NumericType apply.
   */
  public static boolean areCompatibleParams(final Class<?> formalParam,
                                            final Class<?> actualParam) {
    if (formalParam.equals(actualParam))
      return true;

    if (actualParam.equals(NullValue.class)) {
      if (!(formalParam.isPrimitive() || formalParam.isEnum()))
        return true;
    }
    else {
      if (formalParam.equals(Object.class))
        return true;

      if (formalParam.isArray() != actualParam.isArray())
        return false;

      if (formalParam.isArray()) {
        if (formalParam.getComponentType().isAssignableFrom(actualParam.getComponentType()))
          return true;
      }
      else {
        if (formalParam.isAssignableFrom(actualParam))
          return true;

        if (formalParam == boolean.class && actualParam == Boolean.class)
          return true;

        if (NumericType.isNumber(formalParam)) {
          if (NumericType.isCoercable(formalParam, actualParam))
            return true;
        }
      }
    }

    return false;
  }

  /**
   * Builds "name(Type, ...)" for error messages, showing a null argument as Object.
   */
  private static String getMethodAndParams(String methodName, final Parameters params) {
    List<String> clazzList = Lists.newArrayList();
    for (Class<?> clazz : params.getSignature()) {
      clazzList.add((clazz == NullValue.class) ? Object.class.getSimpleName() : clazz.getSimpleName());
    }
    return methodName + "(" + Joiner.on(", ").join(clazzList) + ")";
  }

}
