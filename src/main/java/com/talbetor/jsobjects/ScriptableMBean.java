package com.talbetor.jsobjects;

import com.google.common.collect.Lists;
import com.google.common.primitives.Primitives;

import java.util.List;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * One MBean as a Rhino object: a property read gets the attribute, an assignment sets it, and a
 * name of one of the MBean's operations gives a function that invokes it. Any other name is not
 * found, so Object.prototype gives the default conversion, e.g. "[object MBean]". Other failures
 * of the connection reach the script as the connection's exception.
 */
public class ScriptableMBean extends ScriptableObject {

	private static final long serialVersionUID = 5384721165374036270L;

	private final ObjectName objectName;

	private final MBeanServerConnection connection;

	public ScriptableMBean(final ObjectName objectName, final MBeanServerConnection connection) {
		this.objectName = objectName;
		this.connection = connection;
		// getTopCallScope throws unless a script is running on this thread, so build instances
		// only from script code.
		final Scriptable scope = ScriptRuntime.getTopCallScope(Context.getCurrentContext());
		this.setParentScope(scope);
		// Object.prototype supplies toString and valueOf for names the MBean lacks.
		this.setPrototype(getObjectPrototype(scope));
	}

	@Override
	public String getClassName() {
		return "MBean";
	}

	@Override
	public Object get(final String name, final Scriptable start) {
		try {
			// MBean info is fetched on every read, so each property access costs one or two calls
			// on the connection.
			final MBeanInfo info = this.connection.getMBeanInfo(this.objectName);
			final Scriptable scope = ScriptRuntime.getTopCallScope(Context.getCurrentContext());
			// An attribute wins over an operation of the same name.
			if (getAttributeInfo(info, name) == null) {
				final List<MBeanOperationInfo> operations = Lists.newArrayList();
				for (MBeanOperationInfo operation : info.getOperations()) {
					if (operation.getName().equals(name))
						operations.add(operation);
				}
				if (!operations.isEmpty())
					return new OperationFunction(scope, operations);
			}
			// A name that is neither is still asked for, so the server's
			// AttributeNotFoundException yields NOT_FOUND.
			return Context.javaToJS(this.connection.getAttribute(this.objectName, name), scope);
		} catch (AttributeNotFoundException e) {
			// NOT_FOUND lets Rhino go on to the prototype.
			return NOT_FOUND;
		} catch (Exception e) {
			// Wrapped so a script can catch it as a JavaScript exception.
			throw Context.throwAsScriptRuntimeEx(e);
		}
	}

	@Override
	public void put(final String name, final Scriptable start, final Object value) {
		try {
			final MBeanAttributeInfo info = getAttributeInfo(this.connection.getMBeanInfo(this.objectName), name);
			// For a name not in the info, the value gets only its plain Java form and the server
			// decides whether it fits.
			final Class<?> type = (info == null) ? Object.class : toClass(info.getType());
			this.connection.setAttribute(this.objectName, new Attribute(name, Context.jsToJava(value, type)));
		} catch (Exception e) {
			throw Context.throwAsScriptRuntimeEx(e);
		}
	}

	private static MBeanAttributeInfo getAttributeInfo(final MBeanInfo info, final String name) {
		for (MBeanAttributeInfo attribute : info.getAttributes()) {
			if (attribute.getName().equals(name))
				return attribute;
		}
		return null;
	}

	/**
	 * A type name from MBean info as a class; types this side can't load take any value.
	 */
	private static Class<?> toClass(final String type) {
		// Class.forName can't load "int" and the other primitive names, so they are matched first.
		for (Class<?> primitive : Primitives.allPrimitiveTypes()) {
			if (primitive.getName().equals(type))
				return primitive;
		}
		try {
			// false: the class is only looked up, not initialized.
			return Class.forName(type, false, ScriptableMBean.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			return Object.class;
		}
	}

	/**
	 * Invokes the first operation of the name whose parameter types take the call's arguments.
	 */
	private class OperationFunction extends BaseFunction {

		private static final long serialVersionUID = -2297407318566350431L;

		private final List<MBeanOperationInfo> operations;

		OperationFunction(final Scriptable scope, final List<MBeanOperationInfo> operations) {
			this.operations = operations;
			ScriptRuntime.setFunctionProtoAndParent(this, scope);
		}

		@Override
		public Object call(final Context cx, final Scriptable scope, final Scriptable thisObj, final Object[] args) {
			for (MBeanOperationInfo operation : this.operations) {
				final MBeanParameterInfo[] parameters = operation.getSignature();
				// Overloads are tried in MBeanInfo order; the first with the right count and
				// convertible arguments is invoked.
				if (parameters.length != args.length)
					continue;
				final String[] signature = new String[parameters.length];
				final Object[] params = new Object[parameters.length];
				try {
					for (int i = 0; i < parameters.length; i++) {
						signature[i] = parameters[i].getType();
						params[i] = Context.jsToJava(args[i], toClass(signature[i]));
					}
				} catch (EvaluatorException e) {
					// The arguments don't fit this overload's types: try the next one.
					continue;
				}
				try {
					// A failure of the chosen overload is not retried on later ones.
					final Object result = connection.invoke(objectName, operation.getName(), params, signature);
					return Context.javaToJS(result, scope);
				} catch (Exception e) {
					throw Context.throwAsScriptRuntimeEx(e);
				}
			}
			// operations is never empty: get() builds a function only from a non-empty list.
			throw ScriptRuntime.typeError(String.format("%s has no operation %s taking these %d arguments",
					objectName, this.operations.get(0).getName(), args.length));
		}

		@Override
		public String getFunctionName() {
			return this.operations.get(0).getName();
		}
	}

}
