/*
 * Exposes the ordered list of child expressions a node holds.
 */
package com.melrotia.dsji.grammar.expr;

import java.util.List;

public interface HasExprList {
    List<GenericExpr> getExprList();
}
