/*
 * Turns any object into a pair of its runtime class name and a JSON string, and later turns that
 * pair back into an object. The constructor fills both fields through one shared mapper. getObject
 * reverses the process: it checks the class name against an allow list, then loads the class and
 * parses the JSON into it. A null object is stored as a marker type with a null value.
 */
package com.melrotia.abob.common;

import com.melrotia.util.SerialAllowList;

import java.io.IOException;
import java.io.Serializable;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;

public class MessagePayLoad implements Serializable {

	private static final long serialVersionUID = 4896626311920002659L;

	private final static ObjectMapper OBJECT_MAPPER = new ObjectMapper();

	private static final String NULL_VALUE = "NULL_VALUE";

	static {
		// Getter detection is off for writing, so the JSON comes from other detected members. With
		// empty beans allowed, an object with nothing to write becomes {} instead of failing.
		OBJECT_MAPPER.configure(SerializationConfig.Feature.AUTO_DETECT_GETTERS, false);
		OBJECT_MAPPER.configure(SerializationConfig.Feature.AUTO_DETECT_IS_GETTERS, false);
		OBJECT_MAPPER.configure(SerializationConfig.Feature.FAIL_ON_EMPTY_BEANS, false);
	}

	private String type = null;
	private String value = null;

	public MessagePayLoad(final Object obj) throws ObjectBridgeException {
		if (obj == null) {
			this.type = NULL_VALUE;
			this.value = null;
		}
		else {
			this.type = obj.getClass().getName();
			try {
				this.value = OBJECT_MAPPER.writeValueAsString(obj);
			}
			catch (IOException e) {
				throw new ObjectBridgeException("Unable to create message payload [%s]", e.getMessage());
			}
		}
	}

	public String getType() {
		return this.type;
	}

	public String getValue() {
		return this.value;
	}

	public Object getObject() throws ObjectBridgeException 
	{
		// This is the marker the constructor sets for null input, so the null value is never
		// parsed.
		if (this.getType().equals(NULL_VALUE)) {
			return null;
		}
		else {
			// The check runs before Class.forName, so a name that is not allowed is never loaded
			// or initialized.
			if (!SerialAllowList.isAllowed(this.getType()))
				throw new ObjectBridgeException("Type not allowed when converting JSON: %s", this.getType());
			Class<?> clazz = null;
			try {
				clazz = Class.forName(this.getType());
			}
			catch (ClassNotFoundException e) {
				throw new ObjectBridgeException("Unknown type when converting JSON: %s", this.getType());
			}

			try {
				return OBJECT_MAPPER.readValue(this.getValue(), clazz);
			}
			catch (IOException e) {
				throw new ObjectBridgeException("Converting JSON to type %s [%s]", clazz, e.getMessage());
			}
		}
	}
}
