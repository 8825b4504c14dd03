/*
 * Collects a call's actual arguments with their runtime classes, so the signature can be matched
 * against candidate methods, then supplies the values to pass. Arguments are added in order and
 * the value and type lists stay index-aligned. For a variadic target, useVarArgParamValues packs
 * the trailing arguments into one array, which getAdjustedParamValues then returns instead of the
 * originals.
 */
package com.melrotia.dsji.type;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.primitives.Primitives;
import com.melrotia.dsji.util.NumericType;

import java.lang.reflect.Array;
import java.util.List;

public class Parameters {
    /**
     * Null until useVarArgParamValues runs; later addParam calls do not update it.
     */
    private List<Object> varArgValues = null;
    private final List<Object> originalValues = Lists.newArrayList();
    private final List<Class<?>> paramTypes = Lists.newArrayList();

    public void addParam(final Object val) {
        getOriginalValues().add(val);
        // A null argument is recorded as NullValue.class, so the signature keeps one entry per
        // argument.
        paramTypes.add(val == null ? NullValue.class : val.getClass());
    }

    public List<Object> getOriginalValues() {
        return originalValues;
    }

    public List<Class<?>> getSignature() {
        return paramTypes;
    }

    public Class<?>[] getParamTypesAsArray() {
        return getSignature().toArray(new Class[getSignature().size()]);
    }

    public Object[] getAdjustedParamValues() {
        final List<Object> retval = varArgValues != null ? varArgValues : originalValues;
        return retval.toArray(new Object[retval.size()]);
    }

    /**
     * The last formal must be an array type, and there must be at least formalParams.size() - 1
     * actuals, or the array size goes negative. Example: formals (String, int[]) with actuals "a",
     * 1, 2 give formalsCnt 1, actualsCnt 3, an int array of size 2, and adjusted values ["a",
     * int[]{1, 2}].
     */
    public void useVarArgParamValues(final List<Class<?>> formalParams) {
        final int formalsCnt = formalParams.size() - 1;
        final int actualsCnt = getSignature().size();
        final Class<?> varArgType = formalParams.get(formalsCnt).getComponentType();
        final int varArgArraySize = (actualsCnt - formalsCnt);
        final Object varArgArray = Array.newInstance(varArgType, varArgArraySize);
        final List<Object> nonvarargActualsSubList = getOriginalValues().subList(0, formalsCnt);
        final List<Object> varargActualsSubList = getOriginalValues().subList(formalsCnt, actualsCnt);
        int cnt = 0;
        // Any element that cannot be converted throws IllegalArgumentException before varArgValues
        // is replaced.
        for (final Object obj : varargActualsSubList) {
            if (obj == null) {
                if (varArgType.isPrimitive() || varArgType.isEnum())
                    throw new IllegalArgumentException("Cannot assign null to primitive or enum");
                else
                    Array.set(varArgArray, cnt++, null);
            }
            else {
                final Class<?> objClass = obj.getClass();
                if (varArgType.isPrimitive()) {
                    // The reflective setters accept a value only if the component type can take it
                    // by widening, so a Character can fill an int array but a Boolean only a
                    // boolean one.
                    if (objClass == Boolean.class)
                        Array.setBoolean(varArgArray, cnt++, (Boolean) obj);
                    else if (objClass == Character.class)
                        Array.setChar(varArgArray, cnt++, (Character) obj);
                    else if (NumericType.isNumber(objClass) &&
                             NumericType.isCoercable(varArgType, Primitives.unwrap(objClass))) {
                        final Number val = (Number) obj;
                        if (varArgType == byte.class)
                            Array.setByte(varArgArray, cnt++, val.byteValue());
                        else if (varArgType == short.class)
                            Array.setShort(varArgArray, cnt++, val.shortValue());
                        else if (varArgType == int.class)
                            Array.setInt(varArgArray, cnt++, val.intValue());
                        else if (varArgType == long.class)
                            Array.setLong(varArgArray, cnt++, val.longValue());
                        else if (varArgType == float.class)
                            Array.setFloat(varArgArray, cnt++, val.floatValue());
                        else if (varArgType == double.class)
                            Array.setDouble(varArgArray, cnt++, val.doubleValue());
                        else
                            throw new IllegalArgumentException("Cannot assign " + objClass + " to " + varArgType);
                    }
                    else {
                        throw new IllegalArgumentException("Cannot assign " + objClass + " to " + varArgType);
                    }
                }
                else if (varArgType.isAssignableFrom(objClass)) {
                    Array.set(varArgArray, cnt++, obj);
                }
                else {
                    throw new IllegalArgumentException("Cannot assign " + objClass + " to " + varArgType);
                }
            }
        }

        // Fixed arguments keep their positions and the built array becomes the last element,
        // matching the formal parameter count.
        final List<Object> varArgValues = Lists.newArrayList();
        varArgValues.addAll(nonvarargActualsSubList);
        varArgValues.add(varArgArray);
        this.varArgValues = varArgValues;
    }

    /**
     * Joins simple class names in argument order, so "a", 1 and null give "String, Integer,
     * NullValue".
     */
    public Object getParamDesc() {
        return Joiner.on(", ")
                     .join(Lists.transform(getSignature(), new Function<Class, String>() {
                         @Override
                         public String apply(final Class clazz) {
                             return clazz.getSimpleName();
                         }
                     }));
    }
}
