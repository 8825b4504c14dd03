/*
 * Wraps one MBean, identified by its ObjectName on a shell MBeanServer, and forwards its queries
 * to that server's JMX connection. Only the name string and the server id are written to JSON; the
 * server and the ObjectName are transient and are restored by setMBeanServer after loading. It
 * also renders text: toString lists attribute values, while describe prints constructors,
 * attributes, operations and notifications as sorted fixed-width columns. Operation signatures use
 * parameter names from ParamDesc annotations on the MBean's interface when that class can be
 * loaded.
 */
package com.talbetor.jmx;

import com.google.common.base.Joiner;
import com.google.common.base.Objects;
import com.google.common.collect.Lists;
import com.talbetor.mbeanshell.tree.files.OperationFile;
import com.talbetor.shellobjects.CompositeData;
import com.talbetor.shellobjects.MBeanServer;
import com.talbetor.shellobjects.TabularData;
import com.melrotia.dbms.util.IsPersistable;
import com.melrotia.dsji.ReportOutput;
import com.melrotia.dsji.WebDavValue;
import com.melrotia.dsji.type.TypeManager;
import com.melrotia.dsji.util.PrimitiveMapping;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.FixedWidthColumns;
import com.melrotia.util.PrintString;
import com.melrotia.util.Utils;

import java.io.IOException;
import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;

import javax.management.AttributeNotFoundException;
import javax.management.Descriptor;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanConstructorInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.openmbean.ArrayType;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenMBeanAttributeInfoSupport;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.TabularType;

import org.apache.log4j.Logger;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

public class MBean
        implements ReportOutput, WebDavValue, IsPersistable, Serializable {
    private static final long serialVersionUID = 660233184351985705L;

    private static final Logger logger = Logger.getLogger(MBean.class);

    /**
     * Both fields are transient, so after deserialization they are null until setMBeanServer
     * supplies the server and rebuilds the ObjectName from objectNameAsString.
     */
    private transient MBeanServer mbeanServer;
    private transient ObjectName objectName;

    @JsonProperty
    private String objectNameAsString;

    @JsonProperty
    private long serverId;

    /**
     * The no-arg constructor leaves every field unset, so setMBeanServer must run before any
     * method that touches the server or the ObjectName.
     */
    public MBean() {
    }

    public MBean(MBeanServer mbeanServer, ObjectName objectName) {
        Utils.checkNotNull(mbeanServer, "MBeanServer");
        Utils.checkNotNull(objectName, "ObjectName");
        this.mbeanServer = mbeanServer;
        this.objectName = objectName;
        // serverId and the canonical name string are the copies kept for JSON; equals also
        // compares serverId.
        this.serverId = this.getMBeanServer().getObjectId();
        this.objectNameAsString = this.getCanonicalName();
    }

    public MBeanServer getMBeanServer() {
        return this.mbeanServer;
    }

    public boolean isPersisted() {
        return this.getMBeanServer().isPersisted();
    }

    public boolean isPersistable() {
        return this.getMBeanServer().isPersistable();
    }

    @JsonIgnore
    public void setMBeanServer(MBeanServer mbeanServer)
            throws StatementException {
        // A null server is logged and ignored, leaving the previous server, id and ObjectName in
        // place.
        if (mbeanServer == null) {
            logger.error(String.format("Assigned null MBeanServer to MBean %s", this));
            return;
        }

        this.mbeanServer = mbeanServer;
        this.serverId = this.getMBeanServer().getObjectId();

        try {
            // The ObjectName is rebuilt from the stored string, so a string that does not parse
            // surfaces as a StatementException after the server and id have already been replaced.
            this.objectName = new ObjectName(this.objectNameAsString);
        }
        catch (MalformedObjectNameException e) {
            throw new StatementException(e.getMessage());
        }
    }

    public ObjectName getObjectName() {
        return this.objectName;
    }

    public MBeanInfo getMBeanInfo()
            throws StatementException {
        try {
            // Every call asks the server's JMX connection again; MBeanInfo is never cached here.
            return this.getJmxConnection().getMBeanInfo(this.getObjectName());
        }
        catch (Exception e) {
            throw new StatementException(e);
        }
    }

    public String getCanonicalName() {
        return this.getObjectName().getCanonicalName();
    }

    /**
     * Falls back to "Unknown" when MBeanInfo cannot be fetched, so toString can still print a
     * class line.
     */
    public String getClassName() {
        try {
            return getMBeanInfo().getClassName();
        }
        catch (Exception e) {
            return "Unknown";
        }
    }

    public Object getAttribute(String attribute)
            throws StatementException, InstanceNotFoundException, IOException, ReflectionException, AttributeNotFoundException, MBeanException {
        return this.getJmxConnection().getAttribute(this.getObjectName(), attribute);
    }

    public long getServerId() {
        return this.serverId;
    }

    public JmxConnection getJmxConnection()
            throws StatementException {
        return this.getMBeanServer().getJmxConnection();
    }

    @Override
    public int hashCode() {
        // The hash uses only the ObjectName while equals also compares serverId; objects that are
        // equal still hash alike because their names match.
        return Objects.hashCode(this.getObjectName());
    }

    @Override
    public boolean equals(Object obj) {
        // Two MBeans are equal only when they share a server id and have equal ObjectNames.
        return obj != null &&
                (obj instanceof MBean) &&
                this.getServerId() == ((MBean) obj).getServerId() &&
                this.getObjectName().equals(((MBean) obj).getObjectName());
    }

    @Override
    public String toString() {
        String className = getClassName();
        PrintString ps = new PrintString();

        ps.printf("MBean %s\n%s\nClass: %s\n",
                  Utils.quote(this.getObjectName().toString()),
                  this.getMBeanServer(),
                  className);

        ps.println("Attributes:");

        try {
            // Each attribute's value is read through the type proxy; a StatementException ends the
            // listing and keeps whatever was already printed.
            for (MBeanAttributeInfo attrib : this.getMBeanInfo().getAttributes()) {
                ps.print(this.getAttributeInfoDesc(attrib));
            }
        }
        catch (StatementException e) {
            // pass
        }

        return ps.toString();
    }

    public String getAttributeInfoDesc(final MBeanAttributeInfo attribInfo)
            throws StatementException {
        PrintString ps = new PrintString();

        // Values come from the MBeanProxy that the session's TypeManager returns for this object,
        // not directly from the JMX connection.
        TypeManager typeManager = this.getMBeanServer().getGroupSessionContext().getTypeManager();
        MBeanProxy typeProxy = (MBeanProxy) typeManager.getTypeProxyForObject(this);

        String attribName = attribInfo.getName();
        Object obj = typeProxy.getMBeanFieldValue(this, attribName);

        if (obj == null) {
            ps.printf("%s: null\n", attribName);
        }
        else {
            // An array prints one indexed line per element, each element wrapped with
            // getOpenTypeWrapper; an element whose text spans several lines starts on the line
            // after its index, as in "[0]" then a newline, instead of "[0] value".
            if (obj.getClass().isArray()) {
                ps.printf("%s array elements:\n", attribName);
                for (int i = 0; i < Array.getLength(obj); i++) {
                    Object openTypeWrapper = MBeanProxy.getOpenTypeWrapper("", Array.get(obj, i));
                    String str = openTypeWrapper.toString();
                    ps.printf("[%d]%s%s\n", i, str.contains("\n") ? "\n" : " ", str);
                }
            }
            else if ((obj instanceof CompositeData) || (obj instanceof TabularData)) {
                ps.println(obj);
            }
            else
                ps.printf("%s: %s\n", attribName, obj);
        }

        return ps.toString();
    }

    public static String getFormalOperationName(MBean mbean, MBeanConstructorInfo info) {
        return mbean.getFormalOperationName(info.getName(), info.getSignature());
    }

    public static String getFormalOperationName(MBean mbean, MBeanOperationInfo info) {
        return mbean.getFormalOperationName(info.getName(), info.getSignature());
    }

    /**
     * Returns methodName followed by a parenthesised, comma-separated list of "type name" pairs,
     * in which each type is the simple class name and each name comes from getParamName.
     */
    public String getFormalOperationName(String methodName, MBeanParameterInfo[] params) {
        String interfaceName = getInterfaceName();

        List<String> strList = Lists.newArrayList();

        for (int i = 0; i < params.length; i++) {
            String paramType = Utils.getSimpleClassName(Utils.getClassDesc(params[i].getType()));
            String paramName = getParamName(interfaceName, params, methodName, i);
            String typeAndVar = String.format("%s %s", paramType, paramName);
            strList.add(typeAndVar);
        }

        return String.format("%s(%s)", methodName, Joiner.on(", ").skipNulls().join(strList));
    }

    public String getInterfaceName() {
        try {
            MBeanInfo mbeanInfo = this.getMBeanInfo();
            Descriptor descriptor = mbeanInfo.getDescriptor();
            // interfaceClassName is read from the MBeanInfo descriptor; a failed fetch yields "",
            // which makes getParamName fail to load the class and fall back to the JMX parameter
            // names.
            return (String) descriptor.getFieldValue("interfaceClassName");
        }
        catch (StatementException e) {
            return "";
        }
    }

    public static String getParamName(String interfaceName, MBeanParameterInfo[] params, String methodName, int pos) {
        try {
            // Any failure here, such as an unloadable interface, no matching method or an unknown
            // parameter type, is logged and falls back to the name from MBeanParameterInfo.
            Class clazz = Class.forName(interfaceName);
            Class<?>[] classes = getMethodSignature(params);
            Method method = clazz.getMethod(methodName, classes);
            Annotation[][] paramAnnotations = method.getParameterAnnotations();
            // Only a ParamDesc annotation on the parameter at pos replaces the name, using its
            // value(); without one the loop ends and the JMX name is returned.
            if (paramAnnotations.length > pos) {
                Annotation[] annotations = paramAnnotations[pos];
                for (Annotation annotation : annotations) {
                    if (annotation instanceof ParamDesc) {
                        return ((ParamDesc) annotation).value();
                    }
                }
            }
        }
        catch (Throwable e) {
            logger.error("MBean.getParamName() " + e.getMessage());
        }

        return params[pos].getName();
    }

    /**
     * Performs the same lookup as getParamName, but takes the interface and parameter types from
     * the OperationFile and returns the ParamDesc description; every miss or failure returns "".
     */
    public static String getHelpText(OperationFile file, String methodName, int pos) {
        try {
            String interfaceName = file.getInterfaceName();
            Class clazz = Class.forName(interfaceName);
            Class<?>[] classes = getMethodSignature(file.getOperationParams());
            Method method = clazz.getMethod(methodName, classes);
            Annotation[][] paramAnnotations = method.getParameterAnnotations();
            if (paramAnnotations.length > pos) {
                Annotation[] annotations = paramAnnotations[pos];
                for (Annotation annotation : annotations) {
                    if (annotation instanceof ParamDesc) {
                        return ((ParamDesc) annotation).description();
                    }
                }
                return "";
            }
            else
                return "";
        }
        catch (Throwable e) {
            logger.error("MBean.getHelpText() " + e.getMessage());
        }

        return "";
    }

    /**
     * Converts each parameter type name to a Class through PrimitiveMapping, keeping parameter
     * order, because getMethod needs the exact ordered signature; an unresolvable name throws
     * ClassNotFoundException.
     */
    public static Class<?>[] getMethodSignature(MBeanParameterInfo[] paramInfos)
            throws ClassNotFoundException {
        List<Class<?>> paramTypes = Lists.newArrayList();

        for (MBeanParameterInfo paramInfo : paramInfos) {
            paramTypes.add(PrimitiveMapping.toPrimitiveType(paramInfo.getType()));
        }

        return paramTypes.toArray(new Class[paramTypes.size()]);
    }

    public String describe()
            throws StatementException {
        PrintString ps = new PrintString();

        ObjectName objectName = this.getObjectName();
        MBeanInfo mbeanInfo = this.getMBeanInfo();

        ps.printf("MBean: %s\n", objectName);
        ps.println();

        // Each section prints its entries or, when empty, a fixed "No ..." line, and blank lines
        // separate the sections.
        if (mbeanInfo.getConstructors().length > 0) {
            ps.println("Constructors:");
            for (MBeanConstructorInfo op : mbeanInfo.getConstructors()) {
                ps.printf("\t%s\n", getFormalOperationName(this, op));
            }
        }
        else
            ps.println("No public constructor.");

        ps.println();
        // The MBeanInfo arrays are copied into lists, and each helper sorts its columns before
        // they are printed.
        FixedWidthColumns attribs = getAttributesAsColumns(Lists.newArrayList(mbeanInfo.getAttributes()));

        if (attribs.size() > 0)
            ps.printf("Attributes:\n%s\n", attribs);
        else
            ps.println("No attributes.");

        ps.println();
        FixedWidthColumns ops = getOperationsAsColumns("\t", Lists.newArrayList(mbeanInfo.getOperations()));

        if (ops.size() > 0)
            ps.printf("Operations:\n%s\n", ops);
        else
            ps.println("No operations.");

        ps.println();
        FixedWidthColumns notifs = getNotifsAsColumns(Lists.newArrayList(mbeanInfo.getNotifications()));

        if (notifs.size() > 0)
            ps.printf("Notifications:\n%s\n", notifs);
        else
            ps.println("No notifications.");

        ps.println();
        return ps.toString();
    }

    private static FixedWidthColumns getAttributesAsColumns(Collection<MBeanAttributeInfo> attributeInfoList) {
        // Each row joins name, type and access with the "|=|" separator, matching the 3 columns;
        // composite or tabular structure is passed as extra details.
        FixedWidthColumns cols = new FixedWidthColumns(3, "|=|", "\t");

        for (MBeanAttributeInfo attributeInfo : attributeInfoList) {
            String details = null;
            String type;

            // Only OpenMBeanAttributeInfoSupport carries an OpenType; plain attribute infos use
            // their declared type name.
            if (attributeInfo instanceof OpenMBeanAttributeInfoSupport) {
                OpenMBeanAttributeInfoSupport openMbai = (OpenMBeanAttributeInfoSupport) attributeInfo;
                OpenType<?> openType = openMbai.getOpenType();

                type = Utils.getSimpleClassName(attributeInfo.getType());

                // For open-type arrays the type is the element's simple class name with one "[]"
                // per dimension, so dimension 2 appends "[][]".
                if (openType.isArray()) {
                    ArrayType arrayType = (ArrayType) openType;
                    String className = arrayType.getElementOpenType().getClassName();

                    type = Utils.getSimpleClassName(className);

                    for (int i = 0; i < arrayType.getDimension(); i++) {
                        type = type + "[]";
                    }

                    // Only composite and tabular element types get a structural description,
                    // indented by 2; all other attributes have null details.
                    if (className.equals(CompositeData.JMX_COMPOSITE_DATA)) {
                        details = CompositeData.describe((CompositeType) arrayType.getElementOpenType(), 2);
                    }
                    else if (className.equals(TabularData.JMX_TABULAR_DATA)) {
                        details = TabularData.describe((TabularType) arrayType.getElementOpenType(), 2);
                    }
                }
                else {
                    if (openType.getClassName().equals(CompositeData.JMX_COMPOSITE_DATA)) {
                        details = CompositeData.describe((CompositeType) openType, 2);
                    }
                    else if (openType.getClassName().equals(TabularData.JMX_TABULAR_DATA)) {
                        details = TabularData.describe((TabularType) openType, 2);
                    }
                }
            }
            else
                type = Utils.getSimpleClassName(attributeInfo.getType());

            String desc = String.format("%s%s%s%s%s",
                                        attributeInfo.getName(),
                                        "|=|",
                                        type,
                                        "|=|",
                                        getAttributeDesc(attributeInfo));
            cols.add(desc, details);
        }

        return cols.sort();
    }

    public FixedWidthColumns getOperationsAsColumns(String prefix, Collection<MBeanOperationInfo> operations) {
        // Two columns: the formal signature, and "returns" with the simple return type name;
        // prefix is passed to the columns, and describe passes a tab.
        FixedWidthColumns cols = new FixedWidthColumns(2, "|=|", prefix);
        for (MBeanOperationInfo op : operations) {
            cols.add(String.format("%s%sreturns %s",
                                   getFormalOperationName(this, op),
                                   "|=|",
                                   Utils.getSimpleClassName(op.getReturnType())));
        }

        return cols.sort();
    }

    private static FixedWidthColumns getNotifsAsColumns(Collection<MBeanNotificationInfo> notifications) {
        FixedWidthColumns cols = new FixedWidthColumns(3, "|=|", "\t");
        for (MBeanNotificationInfo notif : notifications) {
            PrintString types = new PrintString();
            // Each notification type goes on its own line indented by two tabs, and these lines
            // become the row's details under its description, name and descriptor.
            for (String type : notif.getNotifTypes()) {
                types.printf("\t\t%s\n", type);
            }

            cols.add(String.format("\"%s\"%s%s%sDescriptor: %s",
                                   notif.getDescription(),
                                   "|=|",
                                   notif.getName(),
                                   "|=|",
                                   notif.getDescriptor().toString()),
                     types.toString());
        }

        return cols.sort();
    }

    private static String getAttributeDesc(MBeanAttributeInfo attribInfo) {
        Utils.checkNotNull(attribInfo, "MBeanAttributeInfo");

        // The access flag uses "r" and "w" from isReadable and isWritable and "-" for each one
        // missing, e.g. a read-only attribute gives "r-".
        if (!attribInfo.isReadable() && !attribInfo.isWritable())
            return "--";
        else if (attribInfo.isReadable() && !attribInfo.isWritable())
            return "r-";
        else if (!attribInfo.isReadable() && attribInfo.isWritable())
            return "-w";
        else
            return "rw";
    }

    /**
     * Formats the argument rather than this; val must be an MBean, or the cast throws
     * ClassCastException.
     */
    public String getReportOutput(Object val) {
        return String.format("[%s]", ((MBean) val).getObjectName());
    }

    /**
     * Same as getReportOutput without the brackets.
     */
    public String getWebDavValue(Object val) {
        return String.format("%s", ((MBean) val).getObjectName());
    }
}
