package com.melrotia.dsji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melrotia.dsji.grammar.expr.LambdaExpr;
import com.melrotia.dsji.type.TypeManager;
import com.melrotia.dsji.util.DsjiGrammar;
import com.melrotia.dsji.util.DsjiTestSupport;

import org.junit.Before;
import org.junit.Test;

/**
 * DSJI statements through the lexer, parser and DsjiGrammar.evaluateSingleLine, as a shell runs them.
 */
public class DsjiGrammarTest {
    private DsjiSessionContext session;
    private DsjiEvaluationContext ctx;
    private DsjiTestSupport support;

    @Before
    public void setUp() throws Exception {
        this.session = new DsjiSessionContext(new TypeManager(), Variables.newUserScope(null), new DsjiGrammar());
        this.session.getTypeManager().addTypes(DsjiTypes.class);
        this.ctx = new DsjiEvaluationContext(this.session);
        this.session.setEvaluationContext(this.ctx);
        this.support = new DsjiTestSupport(this.session.getDsjiGrammar());
        this.support.setEvalContext(this.ctx);
    }

    private String eval(final String line) {
        this.session.getDsjiGrammar().evaluateSingleLine(this.ctx, line, false, true, true);
        return this.ctx.getSessionIO().toString();
    }

    @Test
    public void statements() throws Exception {
        eval("x = 3 + 4 * 2 /* comment */ - 10 % 4");
        assertEquals(9, this.support.getVariableValue("x"));
        eval("y = x / 2.0 + .5");
        assertEquals(5.0, this.support.getVariableValue("y"));
        eval("if (x >= 9 && x != 10) { s = \"a\\tb\"; } else { s = 'c'; }");
        assertEquals("a\tb", this.support.getVariableValue("s"));
        eval("for (i = 0; i < 3; i++) { x += i; }");
        assertEquals(12, this.support.getVariableValue("x"));
        // A prefix increment gives the value it assigned, and runs its operand's calls no more
        // often than the same += 1 does.
        eval("a = new int[3]");
        eval("c = new int[1]");
        eval("f = #{ z -> c[0] = c[0] + 1; return z; }");
        eval("a[f(1)] += 1");
        eval("n = c[0] * 2");
        eval("y = ++a[f(1)]");
        eval("m = c[0]");
        assertEquals(2, this.support.getVariableValue("y"));
        assertEquals(this.support.getVariableValue("n"), this.support.getVariableValue("m"));
    }

    @Test
    public void storedLambdaParsesBack() throws Exception {
        eval("f = #{ a -> return new Integer(a * 2 - -1); }");
        // Stored lambdas are saved as their text and parsed again (LambdaSerializer).
        final String text = this.support.getVariableValue("f").toString();
        final LambdaExpr g = this.session.asLambdaExpr(text);
        this.session.getVariables().assign("g", g);
        eval("z = g(5)");
        assertEquals(11, this.support.getVariableValue("z"));
    }

    @Test
    public void syntaxErrors() {
        assertTrue(eval("x = (3").contains("Syntax error"));
        // A character no token matches ends the parse instead of being skipped.
        assertTrue(eval("x = 3 $").contains("Syntax error"));
    }
}
