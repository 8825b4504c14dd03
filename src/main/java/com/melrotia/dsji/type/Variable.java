/*
 * JPA entity for one persisted shell variable: its id, owning user, name, array flag, serializer
 * name, and the value as JSON together with its Java class name. Saving goes through evaluate,
 * which copies the name and id from the attached reference, runs the reference's serializer and
 * encodes the result with a shared Jackson mapper. Loading runs the other way. After the row is
 * read, init looks up the serializer by the stored name, deserializes, assigns the object back
 * into the session variables and re-attaches listeners for arrays of shell objects.
 * getValueAsObject decodes the stored JSON back to its recorded class.
 */
package com.melrotia.dsji.type;

import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.shellobjects.DsjiShellObject;
import com.melrotia.dsji.shellobjects.Reference;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.util.HasName;
import com.melrotia.util.LogLevel;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.sql.Timestamp;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.apache.log4j.Logger;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;

@Entity
@Table(name = "variables")
public class Variable
        implements SerializedVariable, HasName, Serializable {

    private static final long serialVersionUID = 1669338478036513040L;
    private static final Logger logger = Logger.getLogger(Variable.class);

    /**
     * Shared by all instances and configured once in the static block below.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    static {
        // With getter and is-getter auto-detection off, Jackson writes only properties it finds in
        // other ways, such as public fields or annotations. With FAIL_ON_EMPTY_BEANS off, an
        // object with none of these becomes {} instead of an error.
        OBJECT_MAPPER.configure(SerializationConfig.Feature.AUTO_DETECT_GETTERS, false);
        OBJECT_MAPPER.configure(SerializationConfig.Feature.AUTO_DETECT_IS_GETTERS, false);
        OBJECT_MAPPER.configure(SerializationConfig.Feature.FAIL_ON_EMPTY_BEANS, false);
    }

    /**
     * These are Java transient, so neither Java serialization nor JPA stores them; only the
     * session constructor sets them.
     */
    private transient DsjiSessionContext sessionContext = null;
    private transient Reference          reference      = null;

    @Id
    @SequenceGenerator(name = "variables_seq", sequenceName = "variables_variable_id_seq")
    @GeneratedValue(generator = "variables_seq", strategy = GenerationType.SEQUENCE)
    private long      variable_id  = -1;
    private long      user_ref     = -1;
    private String    name         = "";
    @Column(name = LAST_MODIFIED_FIELD)
    private Timestamp lastModified = null;
    @Column(name = ARRAY_FIELD)
    private boolean anArray = false;
    @Column(name = SERIALIZER_FIELD)
    private String  serializerName = "";
    @Column(name = VALUE_TYPE_FIELD)
    private String  valueType      = null;
    @Column(name = VALUE_FIELD)
    private String  value          = null;

    /**
     * No-arg constructor as JPA requires for loaded rows; the session and reference stay null.
     */
    public Variable() {}

    /**
     * Builds a row about to be saved: stamps the modification time and takes the user id from the
     * session, which must not be null.
     */
    public Variable(final DsjiSessionContext sessionContext,
                    final Reference reference)
            throws StatementException {
        this.sessionContext = sessionContext;
        this.updateLastModified();
        this.user_ref = this.getSessionContext().getUserId();
        this.reference = reference;
    }

    /**
     * Rebuilds the live variable from a loaded row. An unknown or null serializer name is only
     * logged, so the variable is then absent from the session without any exception.
     */
    public void init(final DsjiSessionContext sessionContext)
            throws StatementException {
        final Variables variables = sessionContext.getVariables();
        final TypeManager typeManager = sessionContext.getTypeManager();
        final Serializer serializer = typeManager.getSerializer(this.getSerializerName());

        if (serializer != null) {
            final DsjiEvaluationContext evalContext = sessionContext.getEvaluationContext();
            Object deserObj = serializer.deserialize(evalContext, this);
            long id = this.getVariableId();
            final Reference reference = variables.assignObject(evalContext, this.getName(), id, deserObj);

            // Handle creation of listeners for shell arrays
            if (deserObj != null && deserObj.getClass().isArray()) {
                final Class<?> clazz = deserObj.getClass().getComponentType();
                if (DsjiShellObject.class.isAssignableFrom(clazz)) {
                    final int length = Array.getLength(deserObj);
                    for (int i = 0; i < length; i++) {
                        final DsjiShellObject obj = (DsjiShellObject) Array.get(deserObj, i);
                        reference.addReferenceListener(obj, i);
                    }
                }
            }
            final String msg = String.format("%s element %s retrieved.", this.getClass().getSimpleName(), this);
            sessionContext.addLogEntry(logger, LogLevel.Info, false, msg);
        } else {
            logger.error(String.format("Unable to find deserialization interface for type %s.", this.getSerializerName()));
        }
    }

    public void updateLastModified() {
        this.lastModified = new Timestamp(System.currentTimeMillis());
    }

    public long getVariableId() {
        return this.variable_id;
    }

    public DsjiSessionContext getSessionContext() {
        return this.sessionContext;
    }

    public String getLifeCycleName() {
        return this.getName();
    }

    public String getName() {
        return this.name;
    }

    public String getSerializerName() {
        return this.serializerName;
    }

    public Date getLastModified() {
        return this.lastModified;
    }

    public boolean isAnArray() {
        return this.anArray;
    }

    public String getValueType() {
        return this.valueType;
    }

    public String getValueAsString() {
        return this.value;
    }

    public Reference getReference() {
        return this.reference;
    }

    public Object getValueAsObject() {

        // valueType must be set; it stays null when evaluate found no serializer, and then this
        // call throws NullPointerException.
        if (this.getValueType().equals(NullValue.class.getName()))
            return null;

        final Class<?> clazz;
        try {
            // The class recorded at save time must be loadable here. If it is not, or the JSON
            // does not parse, the error is logged and null is returned, which looks the same as a
            // stored null.
            clazz = Class.forName(this.getValueType());
        } catch (ClassNotFoundException e) {
            logger.error("Unknown type when converting JSON: "+this.getValueType(), e);
            return null;
        }
        try {
            final String val = this.getValueAsString();
            if (val == null)
                return null;
            return OBJECT_MAPPER.readValue(val, clazz);
        } catch (IOException e) {
            logger.error("Converting JSON to type "+clazz, e);
            return null;
        }
    }

    /**
     * Prepares the row for saving from the attached reference, which must be set. For example, a
     * serializer returning the Integer 5 leaves valueType java.lang.Integer and value "5".
     */
    public void evaluate(final DsjiEvaluationContext evalContext,
                         final Variables variables)
            throws StatementException {

        this.variable_id = this.getReference().getReferenceId();
        this.name = this.getReference().getName();
        this.anArray = this.getReference().isAnArray();

        final Reference reference = this.getReference();
        final Serializer serializer = reference.getSerializer();

        // Without a serializer, the id, name and array flag are still copied, but serializerName,
        // valueType and value keep their previous contents.
        if (serializer != null) {

            this.serializerName = serializer.getSerializerName();

            // Evaluates the serializer code and gets the return value
            final Object obj = serializer.serialize(evalContext, variables, reference);

            this.valueType = NullValue.class.getName();
            this.value = "";

            // Sets the object as JSON string
            if (obj != null) {
                try {
                    this.valueType = obj.getClass().getName();
                    this.value = OBJECT_MAPPER.writeValueAsString(obj);
                } catch (IOException e) {
                    // If encoding fails, the error is only logged: valueType already holds the
                    // object's class while value is still empty.
                    logger.error("Converting object to JSON", e);
                }
            }
        }
    }

    @Override
    public String toString() {
        return String.format("[%d %s %s]", this.getVariableId(), this.getName(), this.getSerializerName());
    }

    public static final String SERIALIZER_FIELD   = "serializername";
    public static final String VALUE_TYPE_FIELD   = "valuetype";
    public static final String VALUE_FIELD        = "value";
    public static final String LAST_MODIFIED_FIELD = "lastmodified";
    public static final String ARRAY_FIELD        = "anarray";
}
