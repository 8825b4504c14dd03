/*
 * Lists serializers for the session-level shell objects Variables and Log. Each is a
 * VariableSerializer that fetches its value from the DsjiSessionContext it is given.
 */
package com.melrotia.dsji;

import com.melrotia.dsji.shellobjects.Log;
import com.melrotia.dsji.type.Serializer;
import com.melrotia.dsji.type.SerializerEnum;
import com.melrotia.dsji.type.VariableSerializer;

public enum DsjiSerializers implements SerializerEnum {
    Variables(new VariableSerializer<Variables>(Variables.class) {
        public Variables getValue(DsjiSessionContext userContext) {
            return userContext.getVariables();
        }
    }),

    Logger(new VariableSerializer<Log>(Log.class) {
        public Log getValue(DsjiSessionContext userContext) {
            return userContext.getLog();
        }
    });

    /**
     * Marked transient; Java serializes enum constants by name in any case.
     */
    private final transient Serializer<?> serializer;

    DsjiSerializers(final Serializer<?> serializer) {
        this.serializer = serializer;
    }

    public Serializer<?> getSerializer() {
        return this.serializer;
    }
}
