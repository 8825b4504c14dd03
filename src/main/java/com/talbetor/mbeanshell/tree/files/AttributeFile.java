/*
 * A tree file for one MBean attribute. The constructor copies the readable, writable, type and
 * is-getter flags from the MBeanAttributeInfo. The value itself is read live from the MBean on
 * every asWebDavValue or asJsonValue call. The column getters make the listing row: name,
 * read/write flags and type description. Both value methods catch any exception and return a
 * placeholder, so a failing attribute never breaks a listing.
 */
package com.talbetor.mbeanshell.tree.files;

import com.google.common.collect.Lists;
import com.talbetor.jmx.MBean;
import com.talbetor.mbeanshell.tree.GenericFile;
import com.talbetor.mbeanshell.tree.folders.AttributesFolder;
import com.melrotia.dsji.Variables;
import com.melrotia.util.JsonSupport;
import com.melrotia.util.Utils;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.List;

import javax.management.MBeanAttributeInfo;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.TabularData;

import org.apache.log4j.Logger;

public class AttributeFile extends GenericFile<MBean> implements DetailFile
{
    private static final Logger  logger           = Logger.getLogger(AttributeFile.class);
    private static final long    serialVersionUID = 469047296836827503L;
    private final        boolean readable;
    private final        boolean writable;
    private final        String  type;
    /**
     * True when the attribute's getter uses the is prefix rather than get.
     */
    private final        boolean useIs;

    public AttributeFile(final MBeanAttributeInfo attrInfo, final AttributesFolder parent, final MBean mbean)
    {
        super(attrInfo.getName(), parent, mbean);
        this.readable = attrInfo.isReadable();
        this.writable = attrInfo.isWritable();
        this.type = attrInfo.getType();
        this.useIs = attrInfo.isIs();
    }

    public boolean isWritable()
    {
        return this.writable;
    }

    private boolean isUseIs()
    {
        return this.useIs;
    }

    public String getGetter()
    {
        // Example: an attribute named Active with useIs true gives "isActive()", otherwise
        // "getActive()".
        return String.format("%s%s()", isUseIs() ? "is" : "get", getNodeName());
    }

    public String getAttributeName()
    {
        return getNodeName();
    }

    public boolean isReadable()
    {
        return this.readable;
    }

    public String getType()
    {
        return this.type;
    }

    @Override
    public String getTypeDesc()
    {
        return Utils.getClassDesc(getType());
    }

    @Override
    public String getColumn1()
    {
        return getAttributeName();
    }

    @Override
    public String getColumn2()
    {
        // Example: readable but not writable gives "r-"; readable and writable gives "rw"; neither
        // gives "--".
        return String.format("%s%s", isReadable() ? "r" : "-", isWritable() ? "w" : "-");
    }

    @Override
    public String getColumn3()
    {
        return getTypeDesc();
    }

    @Override
    public String asWebDavValue(final boolean useFormat, final boolean protectQuotes)
    {
        try {
            // Fetched from the MBean on each call; nothing is cached in this file.
            final Object value = getElement().getAttribute(getNodeName());
            if(value == null)
                return "null";

            // Arrays print one element per line, each followed by a newline, and ignore both
            // useFormat and protectQuotes.
            if(value.getClass().isArray()) {
                final StringBuilder sbuf = new StringBuilder();
                for(int i = 0, len = Array.getLength(value); i < len; i++) {
                    final Object elem = Array.get(value, i);
                    if(elem instanceof CompositeData) {
                        // Open-type composites and tables are wrapped in the shell's own types so
                        // their toString gives readable text.
                        final com.talbetor.shellobjects.CompositeData d = new com.talbetor.shellobjects.CompositeData("", (CompositeData)elem);
                        sbuf.append(d.toString());
                    }
                    else if(elem instanceof TabularData) {
                        final com.talbetor.shellobjects.TabularData d = new com.talbetor.shellobjects.TabularData("", (TabularData)elem);
                        sbuf.append(d.toString());
                    }
                    else
                        sbuf.append(elem.toString());
                    sbuf.append("\n");
                }
                return sbuf.toString();
            }
            else if(useFormat)
                return Variables.getValueAsString(value, false, protectQuotes);
            else
                return value.toString();
        }
        catch(Exception e) {
            // Any failure, including the attribute read itself, yields this text instead of an
            // exception.
            return "<Unavailable>";
        }
    }

    @Override
    public String asJsonValue() throws IOException
    {
        try {
            Object value = getElement().getAttribute(getNodeName());
            // A null attribute serializes as an empty JSON string, not as JSON null.
            if(value == null)
                return JsonSupport.asJson("");
            else if(value.getClass().isArray() && value.getClass().getComponentType() == CompositeData.class) {
                final List<CompositeDataValues> vals = Lists.newArrayList();
                final int length = Array.getLength(value);
                for(int i = 0; i < length; i++) {
                    Object elem = Array.get(value, i);
                    // One element that is not a CompositeDataSupport makes the whole raw array
                    // serialize as is, dropping the entries already converted.
                    if(!(elem instanceof CompositeDataSupport)) {
                        logger.error("Unknown CompositeData[] type: " + elem.getClass());
                        return JsonSupport.asJson(value);
                    }
                    else {
                        final CompositeDataSupport cds = (CompositeDataSupport)elem;
                        vals.add(new CompositeDataValues(cds));
                    }
                }
                return JsonSupport.asJson(vals);
            }
            else if(value instanceof CompositeData) {
                final CompositeData data = (CompositeData)value;
                // A single composite is reduced to its values, so its item names are lost, unlike
                // array elements wrapped in CompositeDataValues.
                final Collection<?> vals = data.values();
                return JsonSupport.asJson(vals);
            }
            else
                return JsonSupport.asJson(value);
        }
        catch(Exception e) {
            // A failure returns an empty JSON string; only an IOException thrown by this call
            // itself escapes.
            return JsonSupport.asJson("");
        }
    }
}
