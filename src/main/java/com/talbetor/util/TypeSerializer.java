/*
 * Stores a type value as the Class of its type proxy and rebuilds it by asking the evaluation
 * context's TypeManager for the proxy of that Class. Arrays are handled element by element, and
 * null elements stay null in both directions. An unsupported class is logged rather than thrown.
 */
package com.talbetor.util;

import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.expr.ExprContext;
import com.melrotia.dsji.grammar.expr.GenericExpr;
import com.melrotia.dsji.shellobjects.Reference;
import com.melrotia.dsji.shellobjects.Type;
import com.melrotia.dsji.type.SerializedVariable;
import com.melrotia.dsji.type.Serializer;
import com.melrotia.dsji.type.TypeManager;
import com.melrotia.dsji.type.TypeProxy;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.grammar.UnsupportedTypeException;

import org.apache.log4j.Logger;

public class TypeSerializer extends Serializer<Type> {

	@SuppressWarnings({"UnusedDeclaration"})
	private static final Logger logger = Logger.getLogger(TypeSerializer.class);

	public TypeSerializer() {
		super(Type.class);
	}

	@SuppressWarnings({"RedundantArrayCreation"})
	public final Object serialize(final DsjiEvaluationContext evalContext, final Variables variables, final Reference reference)
	    throws StatementException {

		final GenericExpr refExpr = reference.getExpr();
		final ExprContext refExprContext = reference.getExprContext();
		final Object obj = refExpr.getValue(evalContext, variables, refExprContext);

		// Each Type maps to its proxy class at the same index, e.g. [a Type, null] becomes [its
		// proxy class, null].
		if(reference.isAnArray()) {
			final Type[] types = (Type[])obj;
			final Class<?>[] clazzes = new Class[types.length];
			for(int i = 0; i < types.length; i++) {
				clazzes[i] = types[i] == null ? null : types[i].getTypeProxy().getProxyClass();
			}

			return clazzes;
		}
		else {
			final Type type = (Type)obj;
			// A single Type is stored as its proxy class alone, with no null marker.
			return type.getTypeProxy().getProxyClass();
		}
	}

	public final Object deserialize(final DsjiEvaluationContext evalContext, final SerializedVariable value) {
		final TypeManager typeManager = evalContext.getTypeManager();

		if(value.isAnArray()) {
			final Class<?>[] clazzes = (Class<?>[])value.getValueAsObject();
			final Type[] types = new Type[clazzes.length];
			for(int i = 0; i < clazzes.length; i++) {
				Type val = null;
				// Only non-null classes are looked up; if the lookup throws, the warning is logged
				// and the element still becomes a Type built with a null proxy.
				if(clazzes[i] != null) {
					TypeProxy typeProxy = null;
					try {
						typeProxy = typeManager.getTypeProxy(clazzes[i]);
					}
					catch(final UnsupportedTypeException e) {
						logger.warn(e);
					}

					val = new Type(typeProxy);
				}

				types[i] = val;
			}

			return types;
		}

		// For a single value an unsupported class logs a warning and falls through to return null.
		try {
			final Class<?> clazz = (Class<?>)value.getValueAsObject();
			final TypeProxy typeProxy = typeManager.getTypeProxy(clazz);
			return new Type(typeProxy);
		}
		catch(final UnsupportedTypeException e) {
			logger.warn(e);
		}

		return null;
	}
}
