/*
 * Adds the if/else text forms to a three-part expression made of a predicate, a true branch and an
 * optional false branch. Evaluation is inherited from TernaryExpr.
 */
package com.melrotia.dsji.grammar.expr;

import com.melrotia.util.PrintString;
import com.melrotia.util.Utils;

public class IfExpr
        extends TernaryExpr {
    public IfExpr(final GenericExpr pred, final GenericExpr tExpr, final GenericExpr fExpr) {
        super(pred, tExpr, fExpr);
    }

    @Override
    public String toIndentedString(final int indent) {
        final PrintString ps = new PrintString();
        ps.printf("\n%sif (%s)", Utils.sp(indent), this.getPredExpr());
        // A StatementList branch stays on the header line at the current indent, while any other
        // branch goes on its own line one Inc deeper. The else branch follows the same rule.
        if (this.getTrueExpr() instanceof StatementList) {
            ps.printf(" %s", this.getTrueExpr().toIndentedString(indent));
        }
        else {
            ps.printf("\n%s", this.getTrueExpr().toIndentedString(indent + Inc));
        }
        // A null false expression means there was no else, so nothing more is printed.
        if (this.getFalseExpr() != null) {
            ps.printf("\n%selse", Utils.sp(indent));
            if (this.getFalseExpr() instanceof StatementList) {
                ps.printf(" %s", this.getFalseExpr().toIndentedString(indent));
            }
            else {
                ps.printf("\n%s", this.getFalseExpr().toIndentedString(indent + Inc));
            }
        }
        return ps.toString();
    }

    @Override
    public String toString() {
        return String.format("if (%s) %s%s",
                             this.getPredExpr(),
                             this.getTrueExpr(),
                             (this.getFalseExpr() == null) ? "" : " else " + this.getFalseExpr());
    }
}
