/*
 * Immutable serializable holder for one string, exposed to Jackson as a single stringValue
 * property through the annotated getter.
 */
package com.talbetor.mbeanshell.tree;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

public class StringValue implements Serializable
{
    private static final long   serialVersionUID = 6088087826848357194L;
    private final        String stringValue;

    public StringValue(final String stringValue)
    {
        this.stringValue = stringValue;
    }

    @JsonProperty
    public String getStringValue()
    {
        return this.stringValue;
    }
}
