/*
 * Turns shell object references into numeric object ids for storage and back into live objects,
 * with -1 standing for an absent object. serialize evaluates the reference's expression in the
 * given evaluation context and returns either one id or a Long[] of ids. deserialize reverses this
 * through the abstract getValue, which each subclass implements as its session-scoped lookup by
 * id. A failed lookup is logged and yields null rather than an exception.
 */
package com.talbetor.util;

import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.expr.ExprContext;
import com.melrotia.dsji.grammar.expr.GenericExpr;
import com.melrotia.dsji.shellobjects.DsjiShellObject;
import com.melrotia.dsji.shellobjects.Reference;
import com.melrotia.dsji.type.SerializedVariable;
import com.melrotia.dsji.type.Serializer;
import com.melrotia.dsji.type.TypeManager;
import com.melrotia.dsji.type.TypeProxy;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.grammar.UnsupportedTypeException;

import java.lang.reflect.Array;

import org.apache.log4j.Logger;

public abstract class ShellObjectSerializer<T extends DsjiShellObject> extends Serializer<T> {
	@SuppressWarnings({"UnusedDeclaration"})
	private static final Logger logger = Logger.getLogger(ShellObjectSerializer.class);

	protected ShellObjectSerializer(final Class<T> serializationClass) {
		super(serializationClass);
	}

	/**
	 * Called by deserialize for every id other than -1; a thrown StatementException is caught
	 * there, logged, and the result is treated as null.
	 */
	public abstract T getValue(DsjiSessionContext sessionContext, long id)
	    throws StatementException;

	public final Object serialize(final DsjiEvaluationContext evalContext, final Variables variables, final Reference reference)
	    throws StatementException {

		final GenericExpr refExpr = reference.getExpr();
		final ExprContext refExprContext = reference.getExprContext();
		final Object obj = refExpr.getValue(evalContext, variables, refExprContext);
		// Array references become a Long[] of the same length, slot for slot, so positions survive
		// the round trip.
		if(reference.isAnArray()) {
			final T[] vals = (T[])obj;
			final Long[] elems = new Long[vals.length];
			for(int i = 0; i < elems.length; i++) {
				final T val = vals[i];
				// An element gets its id only if it is non-null, persisted and persistable;
				// otherwise its slot is -1. For example, [a persisted object with id 7, null]
				// becomes [7, -1].
				if(val != null && val.isPersisted() && val.isPersistable()) {
					elems[i] = val.getObjectId();
				}
				else {
					elems[i] = -1L;
				}
			}

			return elems;
		}
		else {
			final T val = (T)obj;
			// A single value maps to -1 only when it is null; otherwise its object id is returned
			// as is.
			return (val != null) ? val.getObjectId() : -1L;
		}
	}

	public final Object deserialize(final DsjiEvaluationContext evalContext, final SerializedVariable value) {

		if(!value.isAnArray()) {
			final long id = (Long)value.getValueAsObject();

			// -1 is the null marker written by serialize, so no lookup is made for it.
			if(id == -1) {
				return null;
			}

			DsjiShellObject val = null;

			try {
				val = getValue(evalContext.getSessionContext(), id);
			}
			catch(final StatementException e) {
				logger.warn(e);
			}

			// A null here covers both a lookup that threw and one that found nothing; both log an
			// error, and null is returned.
			if(val == null) {
				logger.error(String.format("%s %s missing.", getSerializerClass().getSimpleName(), id));
			}

			return val;
		}

		final Long[] elems = (Long[])value.getValueAsObject();
		final int length = elems.length;

		final String serializerName = value.getSerializerName();
		final TypeManager typeManager = evalContext.getTypeManager();

		final TypeProxy typeProxy;
		try {
			// The element class comes from the serializer name stored with the value; if that name
			// is unsupported, the whole array deserializes to null.
			typeProxy = typeManager.getTypeProxyForSerializerName(serializerName);
		}
		catch(final UnsupportedTypeException e) {
			logger.warn(e);
			return null;
		}

		final Serializer serializer = typeProxy.getSerializer();
		final Class<?> clazz = serializer.getSerializerClass();

		// Array.newInstance gives the array that serializer's class as its runtime component type,
		// so the unchecked cast to T[] matches what callers receive.
		final T[] vals = (T[])Array.newInstance(clazz, length);
		for(int i = 0; i < length; i++) {
			final long id = elems[i];

			T val = null;
			try {
				// A failed lookup leaves only this slot null; the other elements are still
				// resolved.
				val = (id == -1) ? null : getValue(evalContext.getSessionContext(), id);
			}
			catch(final StatementException e) {
				logger.warn(e);
			}

			vals[i] = val;
		}

		return vals;
	}


}
