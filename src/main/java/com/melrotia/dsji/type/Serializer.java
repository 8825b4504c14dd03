/*
 * Base for turning the value held by a shell reference into an object that can be stored, and for
 * rebuilding a value from a stored SerializedVariable. Each serializer carries the class it
 * handles and a name that TypeManager files it under and that Variable records with saved rows.
 */
package com.melrotia.dsji.type;

import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.shellobjects.Reference;
import com.melrotia.polydsl.grammar.StatementException;

public abstract class Serializer<T> {

    private final Class<T> serializerClass;
    private final String   serializerName;

    /**
     * Uses the class's simple name, so two serializers for classes with the same simple name in
     * different packages would share a name, which TypeManager rejects on registration.
     */
    protected Serializer(final Class<T> serializerClass) {
        this(serializerClass, serializerClass.getSimpleName());
    }

    protected Serializer(final Class<T> serializerClass, final String serializerName) {
        this.serializerClass = serializerClass;
        this.serializerName = serializerName;
    }

    public Class<T> getSerializerClass() {
        return this.serializerClass;
    }

    public String getSerializerName() {
        return this.serializerName;
    }

    /**
     * Variable.evaluate calls this and stores the returned object as JSON; a null result is saved
     * with the NullValue class name and an empty value.
     */
    public abstract Object serialize(DsjiEvaluationContext evalContext,
                                     Variables variables,
                                     Reference reference) throws StatementException;

    /**
     * Variable.init calls this with the loaded row and assigns the result back into the session
     * variables under the row's name and id.
     */
    public abstract Object deserialize(DsjiEvaluationContext evalContext,
                                       SerializedVariable serVar);
}
