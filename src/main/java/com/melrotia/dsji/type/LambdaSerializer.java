/*
 * Converts lambda-valued properties to text and back: serialize evaluates the reference's
 * expression and keeps each value's string form, and deserialize hands each stored string to the
 * session's DsjiGrammar to rebuild a LambdaExpr. Arrays are handled element by element in both
 * directions, and null elements stay null. A string that fails to evaluate is logged and becomes
 * null rather than aborting the whole value.
 */
package com.melrotia.dsji.type;

import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.expr.ExprContext;
import com.melrotia.dsji.grammar.expr.GenericExpr;
import com.melrotia.dsji.grammar.expr.LambdaExpr;
import com.melrotia.dsji.shellobjects.Reference;
import com.melrotia.dsji.util.DsjiGrammar;
import com.melrotia.polydsl.grammar.StatementException;

import org.apache.log4j.Logger;

/*
This class handles serializable properties that are lambda expressions. Lambdas are
stored as their source strings and re-evaluated by the grammar on deserialization.
 */

public class LambdaSerializer<T extends LambdaExpr>
        extends Serializer<T> {
    /**
     * Receives the warnings for stored strings that the grammar cannot evaluate back into a
     * lambda.
     */
    private static final Logger logger = Logger.getLogger(LambdaSerializer.class);

    public LambdaSerializer(final Class<T> serializationClazz, final String serializationName) {
        super(serializationClazz, serializationName);
    }

    @Override
    public final Object serialize(final DsjiEvaluationContext evalContext,
                                  final Variables variables,
                                  final Reference reference)
            throws StatementException {
        final GenericExpr refExpr = reference.getExpr();
        final ExprContext refExprContext = reference.getExprContext();
        // The value comes from evaluating the reference's expression in the given context and
        // variables, so what is stored reflects that evaluation.
        final Object obj = refExpr.getValue(evalContext, variables, refExprContext);
        if (reference.isAnArray()) {
            // The cast requires an array of references; each element maps to the same index in the
            // string array.
            final Object[] vals = (Object[]) obj;
            final String[] lambdas = new String[vals.length];
            for (int i = 0; i < lambdas.length; i++)
                lambdas[i] = vals[i] != null ? vals[i].toString() : null;  // Must be DSJI lambda string, not the expression
            return lambdas;
        }
        else {
            return obj != null ? obj.toString() : null; // Must be DSJI lambda string, not the expression
        }
    }

    @Override
    public final Object deserialize(final DsjiEvaluationContext evalContext,
                                    final SerializedVariable value) {
        // Lambdas are rebuilt with the grammar of the current session, so the text must parse in
        // that session.
        final DsjiGrammar grammar = evalContext.getSessionContext().getDsjiGrammar();
        if (value.isAnArray()) {
            final String[] vals = (String[]) value.getValueAsObject();
            final LambdaExpr[] lambdas = new LambdaExpr[vals.length];
            // Each element is evaluated on its own: stored [valid, null, invalid] comes back as
            // [LambdaExpr, null, null].
            for (int i = 0; i < vals.length; i++) {
                LambdaExpr lambdaExpr = null;
                try {
                    lambdaExpr = vals[i] != null ? grammar.evaluateLambda(evalContext, vals[i]) : null;
                }
                catch (StatementException e) {
                    // The failure is only logged, so the loop goes on and this slot stays null.
                    logger.warn(e);
                }
                lambdas[i] = lambdaExpr;
            }
            return lambdas;
        }
        else {
            final String text = (String) value.getValueAsObject(); // This is not the DSJI expression, but the source string
            LambdaExpr lambdaExpr = null;
            try {
                lambdaExpr = text != null ? grammar.evaluateLambda(evalContext, text) : null;
            }
            catch (StatementException e) {
                logger.warn(e);
            }
            return lambdaExpr;
        }
    }
}
