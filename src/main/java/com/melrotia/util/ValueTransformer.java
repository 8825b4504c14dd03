/*
 * Wraps a Guava Function and applies it to each element of an array, iterable, or list, gathering
 * results into a new array whose component type is the given class; array and iterable inputs are
 * turned into lists first.
 */
package com.melrotia.util;

import com.google.common.base.Function;
import com.google.common.collect.Lists;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.List;

public class ValueTransformer<F, T> {

    private final Function<F, T> func;

    public static <F, T> ValueTransformer<F, T> newValueTransformer(Function<F, T> func) {
        return new ValueTransformer<F, T>(func);
    }

    public ValueTransformer(Function<F, T> func) {
        this.func = func;
    }

    public T[] transform(F[] input, Class<?> clazz) {
        return transform(Arrays.asList(input), clazz);
    }

    public T[] transform(Iterable<F> input, Class<?> clazz) {
        return transform(Lists.newArrayList(input), clazz);
    }

    public T[] transform(List<F> input, Class<?> clazz) {
        // Lists.transform gives a lazy view; toArray applies func to every element while filling
        // an array sized to the input.
        List<T> vals = Lists.transform(input, func);
        return vals.toArray((T[]) Array.newInstance(clazz, input.size()));
    }
}
