/*
 * Copies every item of an open-type composite into a plain map keyed by item name, so Jackson
 * serializes it as a values object with names kept.
 */
package com.talbetor.mbeanshell.tree.files;

import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.Set;

import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;

import org.codehaus.jackson.annotate.JsonProperty;

public class CompositeDataValues
{
    private final HashMap<Object, Object> values = Maps.newHashMap();

    public CompositeDataValues(final CompositeDataSupport data)
    {
        final CompositeType type = data.getCompositeType();
        // Keys come from the composite type, so every declared item gets an entry, even one whose
        // value is null.
        final Set<String> keys = type.keySet();
        for(String key : keys) {
            final Object obj = data.get(key);
            getValues().put(key, obj);
        }
    }

    @JsonProperty
    public HashMap<Object, Object> getValues()
    {
        return this.values;
    }
}
