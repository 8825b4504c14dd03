/*
 * Serializes any object to a JSON string through one shared, statically configured Jackson
 * ObjectMapper, logging and returning an empty string if Jackson throws an IOException.
 */
package com.melrotia.util;

import java.io.IOException;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;

public class JsonSupport {
    private static final Logger logger = Logger.getLogger(JsonSupport.class);
    private static final ObjectMapper OBJECT_MAPPER;

    static {
        OBJECT_MAPPER = new ObjectMapper();
        // With getter detection off, properties come from fields and annotated members rather than
        // getX or isX methods; with FAIL_ON_EMPTY_BEANS off, an object with nothing to write
        // becomes {} instead of an error.
        OBJECT_MAPPER.configure(SerializationConfig.Feature.AUTO_DETECT_GETTERS, false);
        OBJECT_MAPPER.configure(SerializationConfig.Feature.AUTO_DETECT_IS_GETTERS, false);
        OBJECT_MAPPER.configure(SerializationConfig.Feature.FAIL_ON_EMPTY_BEANS, false);
    }

    public static String asJson(final Object object) {
        try {
            return OBJECT_MAPPER.writeValueAsString(object);
        }
        catch (IOException e) {
            logger.error("Converting object to JSON", e);
            return "";
        }
    }
}
