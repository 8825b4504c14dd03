/*
 * Lets script expressions treat an MBean value as an object, turning method calls, field reads and
 * field assignments into JMX attribute reads, attribute writes or operation invocations over the
 * MBean's connection. It also renders MBeans and MBean arrays as text. invokeMethod rejects
 * arrays, except getClass(), and matches getX, isX and setX calls against the attributes in the
 * MBeanInfo. Otherwise it invokes an operation, retrying once with trailing arguments of the same
 * type packed into an array. Field reads pass their value through getOpenTypeWrapper, and any JMX
 * failure is rethrown as a StatementException.
 */
package com.talbetor.jmx;

import com.google.common.collect.Lists;
import com.google.common.primitives.Primitives;
import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.ExprValue;
import com.melrotia.dsji.grammar.expr.ExprContext;
import com.melrotia.dsji.grammar.expr.GenericExpr;
import com.melrotia.dsji.type.NullValue;
import com.melrotia.dsji.type.Parameters;
import com.melrotia.dsji.type.Serializer;
import com.melrotia.dsji.type.TypeProxy;
import com.melrotia.dsji.util.NumericType;
import com.melrotia.dsji.util.PrimitiveMapping;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.PrintString;
import com.melrotia.util.Utils;

import java.lang.reflect.Array;
import java.util.List;

import javax.management.Attribute;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.ReflectionException;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.TabularData;

public class MBeanProxy extends TypeProxy {
    public MBeanProxy(Serializer serializer) {
        super(serializer, false);
    }

    @Override
    public Class<MBean> getProxyClass() {
        return MBean.class;
    }

    @Override
    public Object invokeMethod(DsjiEvaluationContext evalContext, Variables variables, ExprContext exprContext, GenericExpr expr, String methodName, Parameters paramValues)
            throws StatementException {
        Utils.checkNotNull(expr, "Expr");
        Utils.checkNotNullOrEmpty(methodName, "Method name");
        Utils.checkNotNull(paramValues, "Parameters");

        // On an array value only a no-argument getClass() is supported; it yields NullValue.class
        // when the value is null.
        if (expr.isAnArray(evalContext, variables, exprContext)) {
            if (methodName.equals("getClass") && paramValues.getSignature()
                                                            .size() == 0) {
                Object val = expr.getValue(evalContext, variables, exprContext);
                return (val != null) ? val.getClass() : NullValue.class;
            }
            else {
                throw new StatementException("Cannot invoke method %s(%s) on MBean array.", methodName, paramValues.getParamDesc());
            }
        }

        // Any non-array value reaching this proxy is cast to MBean.
        MBean mbean = (MBean)expr.getValue(evalContext, variables, exprContext);
        MBeanInfo mbeanInfo = mbean.getMBeanInfo();
        MBeanAttributeInfo attribInfo = getAttributeMatch(mbeanInfo, methodName, paramValues.getOriginalValues());
        if (attribInfo != null) {
            // The attribute name is the method name without "set", so setLevel(3) writes
            // Attribute("Level", 3); getAttributeMatch has already ensured exactly one argument.
            if (methodName.startsWith("set")) {
                try {
                    String truncatedName = methodName.substring(3, methodName.length());

                    Attribute attrib = new Attribute(truncatedName, paramValues.getOriginalValues()
                                                                               .get(0));
                    mbean.getJmxConnection()
                         .setAttribute(mbean.getObjectName(), attrib);
                    return null;
                } catch (Exception e) {
                    throw new StatementException(e);
                }
            }
            else {
                // The attribute is read under the name from its MBeanAttributeInfo. Unlike
                // getFieldValue, the result is not passed through getOpenTypeWrapper.
                return getAttribute(mbean, attribInfo.getName());
            }
        }

        // The operation signature is built from the runtime argument classes. getClazz turns
        // wrappers into primitives, so Integer becomes "int", and a Java null into
        // java.lang.String, while a NullValue object is signed as java.lang.Object.
        List<String> signature = Lists.newArrayList();
        List<Class> clazzes = Lists.newArrayList();
        List<Object> objects = paramValues.getOriginalValues();

        for (Object obj : objects) {
            Class<?> clazz = getClazz(obj);
            Class<?> actualClazz = (clazz != NullValue.class) ? clazz : Object.class;
            clazzes.add(actualClazz);

            String valType = actualClazz.getName();
            signature.add(valType);
        }

        try {
            return mbean.getJmxConnection()
                        .methodInvoke(mbean, methodName, objects, signature);
        } catch (ReflectionException e1) {

            // With no arguments there is nothing to pack into varargs, so the first failure is
            // final.
            if (objects.size() == 0) {
                throw new StatementException(e1);
            }

            // Try to catch var args
            Class varArgType = clazzes.get(clazzes.size() - 1);
            int varArgStartIndex = clazzes.size() - 1;

            // Walks back from the last argument while the class matches the last one's. For
            // classes [String, int, int] this gives varArgStartIndex 1 and varArgSize 2, so the
            // retry signature is ["java.lang.String", "[I"] with the two ints packed into an int
            // array.
            for (int i = clazzes.size() - 1; (i >= 0) && (clazzes.get(i) == varArgType); i--) {
                varArgStartIndex = i;
            }

            int varArgSize = objects.size() - varArgStartIndex;
            List<String> sig = Lists.newArrayList(signature.subList(0, varArgStartIndex));
            List<Object> objs = Lists.newArrayList(objects.subList(0, varArgStartIndex));

            // This array is used only to obtain the array class name for the signature; the values
            // go into varArgArray below.
            Object varArgDecl = Array.newInstance(varArgType, varArgSize);
            String varArgClazz = varArgDecl.getClass()
                                           .getName();
            sig.add(varArgClazz);

            Object varArgArray = Array.newInstance(varArgType, varArgSize);
            for (int i = varArgStartIndex; i < objects.size(); i++) {
                // Array.set unwraps the wrapper values when the component type is primitive.
                Array.set(varArgArray, i - varArgStartIndex, objects.get(i));
            }
            objs.add(varArgArray);

            try {
                return mbean.getJmxConnection()
                            .methodInvoke(mbean, methodName, objs, sig);
            } catch (ReflectionException e) {
                // If the retry also fails, the first exception is rethrown, so the error reflects
                // the call as written rather than the packed form.
                throw new StatementException(e1);
            }
        }
    }

    /**
     * Maps a value to the class used in an operation signature: null gives String, a wrapper gives
     * its primitive, and anything else gives its own class.
     */
    private Class<?> getClazz(Object val) {
        if (val == null)
            return String.class;
        else if (Primitives.isWrapperType(val.getClass())) {
            return Primitives.unwrap(val.getClass());
        }
        else {
            return val.getClass();
        }
    }

    /**
     * Returns the readable or writable attribute that a getter-, is- or setter-style call refers
     * to, or null so that the caller falls back to an operation. isX matches only attributes
     * flagged isIs, getX only those not flagged, and both require zero arguments; setX requires
     * exactly one.
     */
    private MBeanAttributeInfo getAttributeMatch(MBeanInfo mbeanInfo, String methodName, List<Object> actualValues) {
        Utils.checkNotNull(mbeanInfo, "MBeanInfo");
        Utils.checkNotNullOrEmpty(methodName, "Method name");
        Utils.checkNotNull(actualValues, "Params");

        if (methodName.startsWith("is")) {
            if (actualValues.size() != 0)
                return null;

            String attribName = methodName.substring(2, methodName.length());
            for (MBeanAttributeInfo attrib : mbeanInfo.getAttributes()) {
                if (attribName.equals(attrib.getName()) && attrib.isIs() && attrib.isReadable())
                    return attrib;
            }
            return null;
        }
        else if (methodName.startsWith("get")) {
            if (actualValues.size() != 0)
                return null;

            String attribName = methodName.substring(3, methodName.length());
            for (MBeanAttributeInfo attrib : mbeanInfo.getAttributes()) {
                if (attribName.equals(attrib.getName()) && !attrib.isIs() && attrib.isReadable())
                    return attrib;
            }

            return null;
        }
        else if (methodName.startsWith("set")) {
            // A null setter value matches any writable attribute whose type is not a primitive,
            // i.e. whose type name is not mapped to a wrapper class.
            if (actualValues.size() != 1)
                return null;

            String attribName = methodName.substring(3, methodName.length());
            for (MBeanAttributeInfo attrib : mbeanInfo.getAttributes()) {
                // The type test is computed for every attribute, before the name check at the end
                // of the loop.
                Class<?> formalType = PrimitiveMapping.lookupClass(attrib.getType());
                Object actualValue = actualValues.get(0);
                Class<?> actualType = (actualValue != null) ? actualValue.getClass() : null;

                boolean assignable;
                if (actualType == null) {
                    assignable = formalType.getName().equals(attrib.getType());
                }
                else if (NumericType.isNumber(formalType)) {
                    assignable = NumericType.isCoercable(formalType, actualType);
                }
                else {
                    assignable = formalType.isAssignableFrom(actualType);
                }
                String name = attrib.getName();
                if (attribName.equals(name) && attrib.isWritable() && assignable)
                    return attrib;
            }

            return null;
        }
        else {
            return null;
        }
    }

    @Override
    public Object getFieldValue(DsjiEvaluationContext evalContext, Variables variables, ExprContext exprContext, GenericExpr expr, String attribName) throws StatementException {
        Utils.checkNotNull(expr, "Expr");
        Utils.checkNotNullOrEmpty(attribName, "Attribute name");

        Object val = expr.getValue(evalContext, variables, exprContext);
        MBean mbean = (MBean)val;

        return getMBeanFieldValue(mbean, attribName);
    }

    public Object getMBeanFieldValue(MBean mbean, String attribName) throws StatementException {
        Utils.checkNotNull(mbean, "MBean");
        Utils.checkNotNullOrEmpty(attribName, "Attribute name");

        Object obj = getAttribute(mbean, attribName);
        return getOpenTypeWrapper(attribName, obj);
    }

    /**
     * Any exception from the connection, checked or not, becomes a StatementException.
     */
    private Object getAttribute(MBean mbean, String attribName) throws StatementException {
        try {
            return mbean.getJmxConnection()
                        .getAttribute(mbean.getObjectName(), attribName);
        } catch (Exception e) {
            throw new StatementException(e);
        }
    }

    /**
     * Wraps open-type results in the shell's CompositeData and TabularData classes; null and every
     * other value are returned unchanged. Single values are named after the attribute, and array
     * elements get an empty name. The component type must be exactly CompositeData or TabularData,
     * so an array declared with an implementing class is returned as it is.
     */
    public static Object getOpenTypeWrapper(String attribName, Object obj) {
        if (obj == null) {
            return null;
        }
        else if (obj.getClass()
                    .isArray()) {
            Class componentClass = obj.getClass()
                                      .getComponentType();
            int length = Array.getLength(obj);
            if (componentClass.equals(CompositeData.class)) {
                com.talbetor.shellobjects.CompositeData[] newArray = new com.talbetor.shellobjects.CompositeData[length];
                for (int i = 0; i < length; i++) {
                    newArray[i] = new com.talbetor.shellobjects.CompositeData("", (CompositeData)Array.get(obj, i));
                }
                return newArray;
            }
            else if (componentClass.equals(TabularData.class)) {
                com.talbetor.shellobjects.TabularData[] newArray = new com.talbetor.shellobjects.TabularData[length];
                for (int i = 0; i < length; i++) {
                    newArray[i] = new com.talbetor.shellobjects.TabularData("", (TabularData)Array.get(obj, i));
                }
                return newArray;
            }
            else {
                return obj;
            }
        }
        else if (obj instanceof CompositeData) {
            return new com.talbetor.shellobjects.CompositeData(attribName, (CompositeData)obj);
        }
        else if (obj instanceof TabularData) {
            return new com.talbetor.shellobjects.TabularData(attribName, (TabularData)obj);
        }
        else {
            return obj;
        }
    }

    @Override
    public ExprValue setFieldValue(DsjiEvaluationContext sessionContext,
                                   Variables variables,
                                   GenericExpr lhsExpr,
                                   ExprContext lhsExprContext,
                                   String attribName,
                                   GenericExpr rhs,
                                   ExprContext rhsExprContext)
            throws StatementException {

        Utils.checkNotNull(lhsExpr, "LHS Expr");
        Utils.checkNotNullOrEmpty(attribName, "Attribute name");
        Utils.checkNotNull(rhs, "RHS Expr");

        // Unlike the setX call path, the attribute name is not checked against the MBeanInfo; the
        // connection itself rejects an unknown or read-only attribute.
        MBean mbean = (MBean)lhsExpr.getValue(sessionContext, variables, lhsExprContext);
        // The right-hand side is evaluated with its own context.
        ExprValue retval = rhs.getExprValue(sessionContext, variables, rhsExprContext);

        // The raw object of the evaluated right-hand side is written, and that same ExprValue is
        // returned as the result of the assignment.
        Attribute attribute = new Attribute(attribName, retval.getRawObject());
        try {
            mbean.getJmxConnection()
                 .setAttribute(mbean.getObjectName(), attribute);
            return retval;
        } catch (Exception e) {
            throw new StatementException(e);
        }
    }

    @Override
    public String toString(ExprValue exprValue) throws StatementException {
        Utils.checkNotNull(exprValue, "ObjectValue");

        // Each array element is printed as "[i] name [server]" on its own line, and null elements
        // as "[i] null"; an empty array gives a single message.
        if (exprValue.isArray()) {
            MBean[] mbeans = (MBean[])exprValue.getObjectValue();
            int i = 0;
            PrintString ps = new PrintString();
            if (mbeans.length == 0) {
                ps.print("No MBean array elements.");
            }
            else {
                for (MBean mbean : mbeans) {
                    ps.printf("[%d]", i++);
                    if (mbean == null) {
                        ps.println(" null");
                    }
                    else {
                        String str = mbean.getCanonicalName();
                        // A canonical name that spans several lines starts on the line after its
                        // index instead of after a space.
                        ps.printf("%s%s [%s]\n", str.contains("\n") ? "\n" : " ", str, mbean.getMBeanServer()
                                                                                            .getName());
                    }
                }
            }
            return ps.toString();
        }
        else {
            MBean mbean = (MBean)exprValue.getObjectValue();
            if (mbean == null)
                return "null";
            else
                return mbean.toString();
        }
    }

    @Override
    public String describe(String name, ExprValue exprValue) throws StatementException {
        Utils.checkNotNull(exprValue, "ObjectValue");

        PrintString ps = new PrintString();
        // Arrays get a header with the element count and the type's abbreviation, then each
        // element's description under its index.
        if (exprValue.isArray()) {
            String className = exprValue.getTypeProxy()
                                        .getClassAbbreviation();
            MBean[] mbeans = (MBean[])exprValue.getObjectValue();
            ps.printf("%d %s array elements:\n", mbeans.length, className);
            int i = 0;
            for (MBean mbean : mbeans) {
                ps.printf("[%d]\n%s", i++, (mbean != null) ? mbean.describe() : "null");
            }
        }
        else {
            MBean mbean = (MBean)exprValue.getObjectValue();
            ps.print(mbean.describe());
        }

        return ps.toString();
    }
}
