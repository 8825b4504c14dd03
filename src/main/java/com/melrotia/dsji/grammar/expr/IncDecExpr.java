/*
 * Evaluates ++ and -- in prefix and postfix form by rewriting each use into a compound assignment,
 * x += 1 or x -= 1. That assignment is built fresh on every computation and runs in its own
 * context. validateExpr limits the operand to something assignable, and toString puts the operator
 * before or after the operand to match the form.
 */
package com.melrotia.dsji.grammar.expr;

import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.DsjiOperator;
import com.melrotia.dsji.grammar.ExprValue;
import com.melrotia.dsji.grammar.literal.IntegerLiteral;
import com.melrotia.polydsl.grammar.ParserException;
import com.melrotia.polydsl.grammar.StatementException;

public class IncDecExpr
        extends ExprWithoutDelegate {
    private final DsjiOperator op;

    public IncDecExpr(final DsjiOperator op, final GenericExpr arg) {
        super("incdecExpr", true, arg);
        this.op = op;
    }

    private DsjiOperator getOp() {
        return this.op;
    }

    @Override
    public void validateExpr()
            throws ParserException {
        super.validateExpr();
        // Only a variable, an attribute or an array element can be updated, so an operand such as
        // a literal or a method call is rejected while parsing.
        if (!this.getExpr(0).isVariableReference() &&
            !this.getExpr(0).isAttributeReference() &&
            !this.getExpr(0).isArrayElementReference()) {
            throw new ParserException("Invalid type for " + this.getOp() + " operator: " + this);
        }
    }

    @Override
    public ExprValue computeExprValue(final DsjiEvaluationContext evalContext,
                                      final Variables variables,
                                      final ExprContext exprContext)
            throws StatementException {
        final DsjiOperator op = this.getOp();
        final GenericExpr childExpr = this.getExpr(0);
        final ExprContext childExprContext = exprContext.getChildExprContext(childExpr);
        // Both increment forms map to PLUSEQ; anything else, including both decrement forms, maps
        // to MINUSEQ.
        final DsjiOperator newOp = (op == DsjiOperator.PREINC || op == DsjiOperator.POSTINC) ? DsjiOperator.PLUSEQ
                                                                                            : DsjiOperator.MINUSEQ;
        final GenericExpr newExpr = AssignmentExpr.create(childExpr, newOp, new IntegerLiteral(1));
        // The assignment is a new node, so it gets a new context under this one instead of a child
        // context looked up from exprContext.
        final ExprContext newExprContext = newExpr.newExprContext("IncDec Expr", exprContext);
        final Object retval;
        if (op == DsjiOperator.PREDEC || op == DsjiOperator.PREINC) {
            // For prefix ops, compute 'x += 1' or 'x -= 1' and return the value it assigned, so
            // the operand is not evaluated again. If x is 5, ++x gives 6 and x++ gives 5, and
            // either way x ends at 6.
            retval = newExpr.evaluateAndGetValue(evalContext, variables, newExprContext);
        }
        else {
            // For postfix ops, return 'x' and then compute 'x += 1' or 'x -= 1'
            retval = childExpr.evaluateAndGetValue(evalContext, variables, childExprContext);
            // The old value is read before the update, so x-- with x at 5 returns 5 and leaves x
            // at 4.
            newExpr.evaluate(evalContext, variables, newExprContext);
        }
        return ExprValue.create(evalContext, this, retval);
    }


    @Override
    public String toString() {
        if (this.getOp() == DsjiOperator.PREDEC || this.getOp() == DsjiOperator.PREINC) {
            return String.format("%s%s", this.getOp(), this.getExpr(0));
        }
        else {
            return String.format("%s%s", this.getExpr(0), this.getOp());
        }
    }
}
