/*
 * Base for parsed shell commands. evaluate saves the context and runs the subclass's
 * evaluateStatement, turning its failures into ShellException. The other hooks let a statement
 * reject itself after parsing and control what is saved to history.
 */
package com.melrotia.polydsl.grammar;

import com.melrotia.polydsl.shell.DslEvaluationContext;
import com.melrotia.polydsl.shell.DslSessionContext;
import com.melrotia.polydsl.shell.ShellException;

import org.apache.log4j.Logger;

public abstract class DslStatement {
    private static final Logger logger = Logger.getLogger(DslStatement.class);

    /**
     * Set on each evaluate call; getSessionContext throws NullPointerException if called before
     * the first one.
     */
    private DslEvaluationContext evalContext;

    public DslEvaluationContext getEvalContext() {
        return this.evalContext;
    }

    protected DslSessionContext getSessionContext() {
        return this.getEvalContext().getSessionContext();
    }

    /**
     * Called by DslGrammar right after parsing; the default accepts every statement.
     */
    public void validateStatement()
            throws ParserException {
    }

    public boolean saveToHistory() {
        return true;
    }

    public String getHistoryOutput(final String input) {
        return input;
    }

    protected abstract void evaluateStatement(final DslEvaluationContext evalContext)
            throws StatementException;

    /**
     * IllegalArgumentException is caught before the general Exception so it keeps its own prefix.
     * StatementException keeps its message unchanged, and any other Exception becomes "System
     * error:" with the class name. Errors are not caught here.
     */
    public void evaluate(final DslEvaluationContext evalContext)
            throws ShellException {

        this.evalContext = evalContext;

        try {
            this.evaluateStatement(evalContext);
        } catch (IllegalArgumentException e) {
            throw new ShellException("Illegal argument exception: " + e.getMessage(), e);
        } catch (StatementException e) {
            throw new ShellException(e.getMessage(), e);
        } catch (Exception e) {
            logger.error(e);
            e.printStackTrace();
            throw new ShellException("System error: " + e.getClass().getName() + " " + e.getMessage(), e);
        }
    }
}
