package com.melrotia.dbms.query;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.MapMaker;
import com.google.common.collect.Maps;
import com.melrotia.dbms.args.InsertArg;
import com.melrotia.dbms.args.SqlArg;
import com.melrotia.dbms.args.UpdateArg;
import com.melrotia.util.Utils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.apache.log4j.Logger;

/**
 * Reflective mapping of an entity class to its table, columns, primary key and sequence, cached
 * once per class name.
 */
public final class ClassSchema
{
    private static final Logger logger = Logger.getLogger(ClassSchema.class);

    private static final Map<String, ClassSchema> schemas   = new MapMaker().makeMap();
    /**
     * Global map from SequenceGenerator name to database sequence name, shared across all classes,
     * so names must be unique.
     */
    private static final Map<String, String>      sequences = new MapMaker().makeMap();

    private String     tableName         = null;
    private FieldAttrib pkey              = null;
    private String      cachedSequenceName = null;

    /**
     * Keys are lower-cased column names, so column lookups through this map are case-sensitive on
     * the lower-case form.
     */
    private final Map<String, FieldAttrib> fieldAttribByDBColNameMap = Maps.newHashMap();
    /**
     * Holds both plain and embedded attributes, in declaration order; insert argument order
     * follows this list.
     */
    private final List<FieldAttrib>        fieldAttribList           = Lists.newArrayList();
    private final List<FieldAttrib>        embeddedAttribList        = Lists.newArrayList();
    private final Class<?>                 schemaClass;

    private ClassSchema(final Class<?> schemaClass) {this.schemaClass = schemaClass;}

    private Class<?> getSchemaClass() {return this.schemaClass;}

    public String getTableName() {return this.tableName;}

    private Map<String, FieldAttrib> getFieldAttribByDBColNameMap() {return this.fieldAttribByDBColNameMap;}

    private List<FieldAttrib> getEmbeddedAttribList() {return this.embeddedAttribList;}

    private List<FieldAttrib> getFieldAttribList() {return this.fieldAttribList;}

    public FieldAttrib getPrimaryKey() {return pkey;}

    public Class<?> getObjectClass() {return schemaClass;}

    public String getName() {return getObjectClass().getName();}

    public boolean hasPrimaryKey() {return getPrimaryKey() != null;}

    /**
     * Throws NullPointerException when the class has no Id field; check hasPrimaryKey first.
     */
    public boolean isPrimaryKey(final FieldAttrib fieldAttrib) { return (getPrimaryKey().getField() == fieldAttrib.getField()); }

    public static ClassSchema getClassSchema(final Object obj) throws SQLException
    {
        return getClassSchema(obj.getClass(), true);
    }

    /**
     * The check and insert run under the map lock, so each class is built at most once even under
     * concurrent calls.
     */
    public static <T> ClassSchema getClassSchema(final Class<T> clazz, final boolean requireAnnotations) throws SQLException
    {
        final String clazzName = clazz.getName();

        synchronized(getSchemas())
        {
            if(!getSchemas().containsKey(clazzName))
            {
                final ClassSchema classSchema = createClassSchema(clazzName, clazz, requireAnnotations);
                getSchemas().put(clazzName, classSchema);
            }
        }

        // Read outside the lock; safe because entries are only ever added, never removed.
        return getSchemas().get(clazzName);
    }

    private static Map<String, ClassSchema> getSchemas()
    {
        return schemas;
    }

    private static Map<String, String> getSequences()
    {
        return sequences;
    }

    public boolean hasSchema(final Class<?> clazz)
    {
        final String className = clazz.getName();
        return getSchemas().containsKey(className);
    }

    /**
     * Fails with SQLException on conflicting annotations, an unsupported generation strategy or a
     * duplicate sequence name.
     */
    private static <T> ClassSchema createClassSchema(final String clazzName, final Class<T> clazz, final boolean requireAnnotations) throws SQLException
    {
        final ClassSchema classSchema = new ClassSchema(clazz);

        // Find Entity annotation
        if(requireAnnotations && !clazz.isAnnotationPresent(Entity.class))
            throw new SQLException("Missing @Entity annotation for class: " + clazzName);

        // Find Table name
        if(clazz.isAnnotationPresent(Table.class))
        {
            final Table table = clazz.getAnnotation(Table.class);
            if(!Strings.isNullOrEmpty(table.name()))
                classSchema.tableName = table.name();
        }

        // With no Table name, the simple class name becomes the table name, e.g. com.x.Order maps
        // to "Order".
        if(Strings.isNullOrEmpty(classSchema.getTableName()))
            classSchema.tableName = clazz.getSimpleName();

        // A class-level generator is registered under its name, so a second class declaring the
        // same name for a different sequence fails here.
        if(clazz.isAnnotationPresent(SequenceGenerator.class))
            processSequenceGenerator(clazz.getAnnotation(SequenceGenerator.class), clazzName);

        // Collect fields from the class and its Entity superclasses
        final List<Field> fieldList = Lists.newArrayList();
        fieldList.addAll(Lists.newArrayList(clazz.getDeclaredFields()));
        Class<?> superClass = clazz.getSuperclass();
        // Walks up to Object, adding fields only from superclasses marked Entity; other ancestors
        // contribute nothing.
        while(superClass != Object.class)
        {
            if(superClass.isAnnotationPresent(Entity.class))
                fieldList.addAll(Lists.newArrayList(superClass.getDeclaredFields()));
            superClass = superClass.getSuperclass();
        }

        for(final Field field : fieldList)
        {
            final boolean isId = field.isAnnotationPresent(Id.class);
            final boolean isGeneratedValue = field.isAnnotationPresent(GeneratedValue.class);
            final boolean isAnnotatedColumn = field.isAnnotationPresent(Column.class);
            final boolean isEmbedded = field.isAnnotationPresent(Embedded.class);
            final boolean isFinal = isMarkedFinal(field);
            final boolean isTransientAnnotated = field.isAnnotationPresent(Transient.class);
            final boolean isTransient = Modifier.isTransient(field.getModifiers());
            final boolean isStatic = Modifier.isStatic(field.getModifiers());
            final boolean isPersistableEnum = field.getType().isEnum() && implementsPersistableEnum(field.getType());

            // Validate field for column and embedded annotations
            if(isAnnotatedColumn && isEmbedded)
                throw new SQLException("Field " + clazzName + "." + field.getName() + " cannot have both Column and Embedded annotations.");

            if(isGeneratedValue && isEmbedded)
                throw new SQLException("Field " + clazzName + "." + field.getName() + " cannot have both GeneratedValue and Embedded annotations.");

            String sequenceName = null;

            // Generated values are left out of inserts so the sequence supplies them.
            boolean isInsertable = !isGeneratedValue;

            // Process SequenceGenerator annotation
            if(field.isAnnotationPresent(SequenceGenerator.class))
            {
                final SequenceGenerator sequenceGenerator = field.getAnnotation(SequenceGenerator.class);
                processSequenceGenerator(sequenceGenerator, field.getName());
                sequenceName = sequenceGenerator.name();

                if(Strings.isNullOrEmpty(sequenceName))
                    throw new SQLException("SequenceGenerator annotation must have name in: " + clazzName);
            }

            // Only sequence generation is supported
            if(isGeneratedValue)
            {
                final GeneratedValue generatedValue = field.getAnnotation(GeneratedValue.class);
                if(generatedValue.strategy() != GenerationType.SEQUENCE)
                    throw new SQLException("Only GenerationType.SEQUENCE is supported for class: " + clazzName);
                if(sequenceName == null)
                    sequenceName = generatedValue.generator();
            }

            // Process fields
            if(isTransientAnnotated || isTransient || isStatic)
            {
                // Ignore @Transient, transient or static fields
            }
            else if(isEmbedded)
            {
                classSchema.addEmbeddedAttrib(field);
            }
            else
            {
                String dbFieldName;
                if(isAnnotatedColumn)
                {
                    if(isFinal)
                        throw new SQLException("Field " + Utils.quote(clazzName + "." + field.getName())
                                               + " cannot have Column annotations and be marked final.");

                    final Column column = field.getAnnotation(Column.class);
                    dbFieldName = column.name();

                    // Fall back to the field name when the column has no name
                    if(Strings.isNullOrEmpty(dbFieldName))
                    {
                        dbFieldName = field.getName();
                    }

                    // A column marked insertable=false is also left out of inserts, as are
                    // generated values.
                    isInsertable = column.insertable() && !isGeneratedValue;
                }
                else
                {
                    if(isFinal)
                    {
                        // It is final, but check to see if it has a GeneratedValue annotation
                        // If so, then throw an exception. Otherwise, just skip it so it can be
                        // defined or hold a default value
                        if(isGeneratedValue)
                            throw new SQLException("Field " + Utils.quote(clazzName + "." + field.getName())
                                                   + " cannot have GeneratedValue annotation and be marked final");
                        else
                            continue; // Cannot init a final attrib - skip it
                    }

                    dbFieldName = field.getName();
                }

                final FieldAttrib fieldAttrib = classSchema.addFieldAttrib(field, dbFieldName, sequenceName, isInsertable, isPersistableEnum);
                // A field of unsupported type is logged and dropped, so it is never read or
                // written.
                if(fieldAttrib == null)
                    logger.warn(String.format("Attribute %s.%s has unsupported type: %s",
                                              clazzName,
                                              field.getName(),
                                              Utils.quote(field.getType().toString())));
                else if(isId)
                    classSchema.pkey = fieldAttrib;
            }
        }
        return classSchema;
    }

    private final static String penum = PersistableEnum.class.getName();

    /**
     * Only directly declared interfaces are checked; one inherited from a superinterface is not
     * recognised.
     */
    private static boolean implementsPersistableEnum(final Class<?> clazz) {
        for(final Class<?> infclazz : clazz.getInterfaces()) {
            if(infclazz.getName().equals(penum))
                return true;
        }
        return false;
    }

    /**
     * Resolves the primary key's generator name to the sequence name, caching it after the first
     * success.
     */
    public synchronized String getSequenceName() throws SQLException
    {
        if(cachedSequenceName == null)
        {
            final FieldAttrib pkey = getPrimaryKey();
            if(pkey == null)
                throw new SQLException("Class " + Utils.quote(getName()) + " is missing a field with Id annotation");

            final String sequenceName = pkey.getSequenceName();
            if(Strings.isNullOrEmpty(sequenceName))
                throw new SQLException("Class " + Utils.quote(getName()) + " is missing a field with GeneratedValue annotation");
            if(!getSequences().containsKey(sequenceName))
                throw new SQLException("Cannot find SequenceGenerator annotation with name " + Utils.quote(sequenceName) + " in class " +
                                       Utils.quote(getName()));

            cachedSequenceName = getSequences().get(sequenceName);
        }

        return cachedSequenceName;
    }

    private static void processSequenceGenerator(final SequenceGenerator sequenceGenerator, final String clazzName) throws SQLException
    {
        // Process SequenceGenerator annotation
        final String name = sequenceGenerator.name();
        if(Strings.isNullOrEmpty(name))
            throw new SQLException("Missing name in SequenceGenerator annotation for: " + clazzName);

        final String sequenceName = sequenceGenerator.sequenceName();
        if(Strings.isNullOrEmpty(sequenceName))
            throw new SQLException("Missing sequence name in SequenceGenerator annotation for: " + clazzName);

        synchronized(getSequences())
        {
            // Each generator name may map to only one sequence for the process lifetime, across all
            // classes.
            if(getSequences().containsKey(name) && !sequenceName.equals(getSequences().get(name)))
                throw new SQLException("Sequence name " + Utils.quote(name) + " in " + Utils.quote(clazzName) + " already defined.");

            getSequences().put(name, sequenceName);
        }
    }

    /**
     * Despite its name, this also makes non-final fields accessible, so later reflective reads and
     * writes succeed.
     */
    private static boolean isMarkedFinal(final Field field)
    {
        // Fields defined final cannot be changed
        final boolean isFinal = Modifier.isFinal(field.getModifiers());

        if(isFinal)
            return true;

        // Force access to be true, so we can read the value if we need to
        if(!field.isAccessible())
            field.setAccessible(true);

        return false;
    }

    public String getPrimaryKeyName()
    {
        return getPrimaryKey().getDbFieldName();
    }

    public FieldAttrib getFieldAttribByFieldName(final String fieldName) throws SQLException
    {
        for(final FieldAttrib fieldAttrib : getFieldAttribList())
            if(fieldAttrib.getFieldName().equals(fieldName))
                return fieldAttrib;

        throw new SQLException(String.format("Unknown column: %s", fieldName));
    }

    /**
     * Searches this schema first, then embedded schemas depth-first; returns null when no level
     * has the column.
     */
    public AttribAndObject getFieldAttribByDBColName(final String colName, final Object object) throws SQLException
    {
        // The column name is not lower-cased here, so callers must pass it in lower case to match.
        if(getFieldAttribByDBColNameMap().containsKey(colName))
        {
            final AttribAndObject attribAndObject = new AttribAndObject(getFieldAttribByDBColNameMap().get(colName));
            attribAndObject.setObject(object);
            return attribAndObject;
        }
        else
        {

            for(final FieldAttrib embeddedAttrib : getEmbeddedAttribList())
            {
                final ClassSchema embeddedSchema = embeddedAttrib.getEmbeddedSchema();
                // Searches with the embedded instance inside object, so values are read from or
                // written to the child.
                final Object embeddedObject = (object != null) ? embeddedAttrib.getFieldValue(object) : null;
                final AttribAndObject attribAndObject = embeddedSchema.getFieldAttribByDBColName(colName, embeddedObject);
                if(attribAndObject != null)
                {
                    return attribAndObject;
                }
            }

            return null;
        }
    }

    /**
     * Builds a dotted path to the object owning the column, e.g. parent "o" and embedded field
     * "addr" give "o.addr".
     */
    public String getFieldPath(final String parent, final String colName)
    {
        // Lower-cases the column before lookup, unlike getFieldAttribByDBColName.
        if(getFieldAttribByDBColNameMap().containsKey(colName.toLowerCase()))
        {
            return parent;
        }
        else
        {
            for(final FieldAttrib embeddedAttrib : getEmbeddedAttribList())
            {
                final ClassSchema embeddedSchema = embeddedAttrib.getEmbeddedSchema();

                final String childPath = embeddedSchema.getFieldPath(parent + "." + embeddedAttrib.getFieldName(), colName);
                if(childPath != null)
                {
                    return childPath;
                }
            }

            return null;
        }
    }

    FieldAttrib getEmbeddedAttrib(final String colName)
    {
        for(final FieldAttrib embeddedAttrib : getEmbeddedAttribList())
            if(embeddedAttrib.getFieldName().equals(colName))
                return embeddedAttrib;

        return null;
    }

    private FieldAttrib addFieldAttrib(final Field field,
                                        final String origDBName,
                                        final String sequenceName,
                                        final boolean insertable,
                                        final boolean persistableEnum)
    {
        // Stored lower-cased, so "UserId" and "userid" collide and the later field replaces the
        // earlier in the map.
        final String dbFieldName = origDBName.toLowerCase();
        final FieldAttrib fieldAttrib = new FieldAttrib(field, dbFieldName, sequenceName, insertable, persistableEnum);

        // Unsupported types return null without being added to either collection.
        if(fieldAttrib.getFieldType() == SqlArg.ValueType.Unknown)
            return null;
        else
        {
            getFieldAttribByDBColNameMap().put(dbFieldName, fieldAttrib);
            getFieldAttribList().add(fieldAttrib);
            return fieldAttrib;
        }
    }

    private FieldAttrib addEmbeddedAttrib(final Field field) throws SQLException
    {
        final FieldAttrib fieldAttrib = new FieldAttrib(field);
        getEmbeddedAttribList().add(fieldAttrib);
        // Embedded attributes go in both lists so getInsertArgs can recurse into them in field
        // order.
        getFieldAttribList().add(fieldAttrib);
        return fieldAttrib;
    }

    public List<InsertArg> getInsertArgs(final Object obj) throws SQLException
    {
        return getInsertArgs(Lists.<InsertArg>newArrayList(), obj);
    }

    private List<InsertArg> getInsertArgs(final List<InsertArg> insertArgs, final Object obj) throws SQLException
    {
        for(final FieldAttrib fieldAttrib : getFieldAttribList())
        {
            // Embedded objects contribute their columns inline, flattened into the same argument
            // list.
            if(fieldAttrib.isEmbedded())
                fieldAttrib.getEmbeddedSchema().getInsertArgs(insertArgs, fieldAttrib.getFieldValue(obj));
            else if(fieldAttrib.isInsertable())
                insertArgs.add(fieldAttrib.getInsertArg(obj));
        }

        return insertArgs;
    }

    public List<UpdateArg> getUpdateArgs(final Object obj, final String... attribs) throws SQLException
    {
        return getUpdateArgs(obj, Lists.<UpdateArg>newArrayList(), attribs);
    }

    private List<UpdateArg> getUpdateArgs(final Object obj, final List<UpdateArg> updateArgs, final String... attribs) throws SQLException
    {
        for(final String attrib : attribs)
        {
            // An unknown column yields null here and makes the next line throw
            // NullPointerException.
            final AttribAndObject attribAndObject = getFieldAttribByDBColName(attrib, obj);
            final FieldAttrib fieldAttrib = attribAndObject.getFieldAttrib();
            final Object object = attribAndObject.getObject();
            final UpdateArg updateArg = fieldAttrib.getUpdateArg(object);
            updateArgs.add(updateArg);
        }
        return updateArgs;
    }

    /**
     * Builds the root object plus every embedded child, so fetchRecord can walk field paths
     * without null checks.
     */
    private <T> T createObjectGraphInstance() throws SQLException
    {
        final T newObj = newInstance();
        createEmbeddedObjects(newObj);
        return newObj;
    }

    private <T> T newInstance() throws SQLException
    {
        try
        {
            // Requires an accessible no-argument constructor; both reflective failures report the
            // same message.
            return (T)getSchemaClass().newInstance();
        }
        catch(IllegalAccessException e)
        {
            throw new SQLException("Null constructor " + getSchemaClass().getName() + "() is not defined.");
        }
        catch(InstantiationException e)
        {
            throw new SQLException("Null constructor " + getSchemaClass().getName() + "() is not defined.");
        }
    }

    private void createEmbeddedObjects(final Object parentObj) throws SQLException
    {
        for(final FieldAttrib fieldAttrib : getEmbeddedAttribList())
        {
            Object childObj = fieldAttrib.getFieldValue(parentObj);
            // Existing children, for example from field initializers, are kept; only null ones are
            // created.
            if(childObj == null)
            {
                try
                {
                    childObj = fieldAttrib.getEmbeddedSchema().newInstance();
                    fieldAttrib.setValue(parentObj, childObj);
                }
                catch(IllegalAccessException e)
                {
                    throw new SQLException("Unable to instantiate embedded field " + fieldAttrib.getField().getName());
                }
            }

            // Recurses so embedded objects nested at any depth are populated too.
            fieldAttrib.getEmbeddedSchema().createEmbeddedObjects(childObj);
        }
    }

    public <T> T fetchRecord(final QueryMetaData queryMetaData, final ResultSet rs) throws SQLException
    {
        final T thisObj = createObjectGraphInstance();
        try
        {
            // Iterate over all of the fields in the query
            for(int i = 0; i < queryMetaData.getAttribCount(); i++)
            {
                if(!queryMetaData.ignoreColumn(i))
                {
                    // Get the object to assign value to based on the field path
                    final String[] fieldPath = queryMetaData.getFieldPath(i);
                    Object currObj = thisObj;
                    ClassSchema currSchema = queryMetaData.getClassSchema();
                    // Index 0 is the root, so navigation starts at 1, descending one embedded
                    // field per path segment.
                    for(int p = 1; p < fieldPath.length; p++)
                    {
                        final String subPath = fieldPath[p];
                        final FieldAttrib childAttrib = currSchema.getEmbeddedAttrib(subPath);
                        currObj = childAttrib.getFieldValue(currObj);
                        currSchema = childAttrib.getEmbeddedSchema();
                    }

                    // Now assign value to object
                    final FieldAttrib fieldAttrib = queryMetaData.getFieldAttrib(i);
                    final Method getMethod = fieldAttrib.getResultSetValueMethod();
                    if(getMethod == null)
                        throw new SQLException("Unknown type: " + fieldAttrib.getFieldType() + " for " +
                                               getSchemaClass().getName() + "." + queryMetaData.getField(i).getName());

                    try
                    {
                        final Object newVal;
                        // Persistable enums are read as integers and mapped back to the enum
                        // constant; an unknown value is an error.
                        if(fieldAttrib.isPersistableEnum()) {
                            // A SQL NULL read through a method returning an object gives null
                            // here, and unboxing it throws NullPointerException.
                            final int intVal = (Integer) getMethod.invoke(rs, fieldAttrib.getDbFieldName());
                            newVal =  fieldAttrib.getPersistableEnumByValue(intVal);
                            if(newVal == null)
                                throw new SQLException("Unknown PersistableEnum value: " + intVal + " for " +
                                                       getSchemaClass().getName() + "." + queryMetaData.getField(i).getName());
                        }
                        else {
                            newVal =  getMethod.invoke(rs, fieldAttrib.getDbFieldName());
                        }
                        // Values are set on the embedded object the path reached, not always on
                        // the root.
                        fieldAttrib.setValue(currObj, newVal);
                    }
                    catch(InvocationTargetException e)
                    {
                        throw new SQLException("Unable to fetch value for " + getSchemaClass().getName() + "." +
                                               fieldAttrib.getDbFieldName());
                    }
                }
            }

            return thisObj;
        }
        catch(IllegalAccessException e)
        {
            e.printStackTrace();
            throw new SQLException(e.getMessage());
        }
        catch(IllegalArgumentException e)
        {
            e.printStackTrace();
            throw new SQLException(e.getMessage());
        }
    }
}
