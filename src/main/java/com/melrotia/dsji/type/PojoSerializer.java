/*
 * Serializer for Serializable classes that keeps the value as the live object: serialize evaluates
 * the reference's expression and returns the result, and deserialize hands back the stored object
 * unchanged.
 */
package com.melrotia.dsji.type;

import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.expr.ExprContext;
import com.melrotia.dsji.grammar.expr.GenericExpr;
import com.melrotia.dsji.shellobjects.Reference;
import com.melrotia.polydsl.grammar.StatementException;

import java.io.Serializable;

public class PojoSerializer<T extends Serializable> extends Serializer<T> {

  public PojoSerializer(Class<T> serializationClass) {
    // Uses the fully qualified class name as the serialization name.
    this(serializationClass, serializationClass.getName());
  }

  public PojoSerializer(Class<T> serializationClass, String serializationName) {
    super(serializationClass, serializationName);
  }

  @Override
  public Object serialize(DsjiEvaluationContext evalContext,
                          Variables variables,
                          Reference reference)
          throws StatementException {
    GenericExpr refExpr = reference.getExpr();
    ExprContext refExprContext = reference.getExprContext();
    // No conversion or copy is made here.
    return refExpr.getValue(evalContext, variables, refExprContext);
  }

  @Override
  public Object deserialize(DsjiEvaluationContext evalContext, SerializedVariable value) {
    return value.getValueAsObject();
  }

}
