/*
 * Turns a token stream into a tree of GenericQueryExpr nodes by recursive descent, with one method
 * per grammar rule and jmxQLExpr as the entry point. Each rule calls the next-tighter rule for its
 * operands. Precedence therefore runs from expr (instance-of, standalone string match and IN
 * lists) through string matching, BETWEEN, OR, AND, equality, ordering, additive and
 * multiplicative arithmetic, unary sign and NOT, down to atomExpr, whose parentheses re-enter
 * expr. Rules choose alternatives by peeking one or two tokens with input.LA and build nodes from
 * the expr and literal packages as operands return. Each sub-rule call is bracketed by pushFollow
 * and state._fsp--, which share the follow stack in RecognizerSharedState. Errors are never
 * recovered from: reportError and handleRecognitionException both throw, so the first syntax error
 * ends the parse.
 */
package com.melrotia.jmxql.grammar;

import com.google.common.collect.Lists;
import com.melrotia.jmxql.GenericQueryExpr;
import com.melrotia.jmxql.JmxQLLexerRecognitionException;
import com.melrotia.jmxql.JmxQLOperator;
import com.melrotia.jmxql.expr.BetweenStatement;
import com.melrotia.jmxql.expr.CalculationExpr;
import com.melrotia.jmxql.expr.CompareExpr;
import com.melrotia.jmxql.expr.InStatement;
import com.melrotia.jmxql.expr.InstanceOfExpr;
import com.melrotia.jmxql.expr.NamedReference;
import com.melrotia.jmxql.expr.NotExpr;
import com.melrotia.jmxql.expr.ParenExpr;
import com.melrotia.jmxql.expr.StringMatchStatement;
import com.melrotia.jmxql.expr.StringMatchStatement.Type;
import com.melrotia.jmxql.literal.BooleanLiteral;
import com.melrotia.jmxql.literal.DoubleLiteral;
import com.melrotia.jmxql.literal.IntegerLiteral;
import com.melrotia.jmxql.literal.LongLiteral;
import com.melrotia.jmxql.literal.NullLiteral;
import com.melrotia.jmxql.literal.StringLiteral;

import java.util.List;

import org.antlr.runtime.BitSet;
import org.antlr.runtime.MismatchedSetException;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.Parser;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;
import org.antlr.runtime.Token;
import org.antlr.runtime.TokenStream;

/**
 * Extends the ANTLR 3 runtime Parser; the read position, follow stack and error flags all live in
 * the inherited input and state fields, and no method here resets them, so an instance works
 * through a single token stream from its current position onward.
 */
public class JmxQLParser extends Parser {
    /**
     * Display names indexed by token type: slot N holds the name of the constant whose value is N,
     * for example tokenNames[4] is "BANG" and tokenNames[16] is "EOFTOKEN". The first four slots
     * are the runtime's invalid, end-of-rule, down and up markers; adding or renumbering a token
     * means editing this array and the constants together.
     */
    public static final String[] tokenNames = new String[]{
            "<invalid>", "<EOR>", "<DOWN>", "<UP>",
            "BANG", "CHAR", "COLON", "COMMA", "COMMENT", "DECIMAL1", "DECIMAL2",
            "DIGIT", "DIV", "DOT", "DQCHAR", "DQUOTE", "EOFTOKEN", "EQ", "ESC_SEQ",
            "GT", "HEX_DIGIT", "ID", "INT", "LBRACE", "LCURLY", "LONG", "LPAREN",
            "LT", "L_AND", "L_BEGINS", "L_BETWEEN", "L_CONTAINS", "L_ENDS",
            "L_FALSE", "L_IN", "L_INSTOF", "L_LIKE", "L_NOT", "L_NULL", "L_OR",
            "L_TRUE", "L_WITH", "MINUS", "MOD", "OCTAL_ESC", "PLUS", "QMARK",
            "QSTRING", "RBRACE", "RCURLY", "RPAREN", "SEMI", "SQCHAR", "SQUOTE",
            "STAR", "UL", "UNICODE_ESC", "U_AND", "U_BEGINS", "U_BETWEEN",
            "U_CONTAINS", "U_ENDS", "U_FALSE", "U_IN", "U_INSTOF", "U_LIKE",
            "U_NOT", "U_NULL", "U_OR", "U_TRUE", "U_WITH", "WS"
    };

    /**
     * Runtime end-of-input marker. It is distinct from EOFTOKEN (16), which is an ordinary token
     * type that jmxQLExpr requires after the expression.
     */
    public static final int EOF = -1;
    /**
     * Token type codes. The rules only compare these numbers against input.LA results and pass
     * them to match, so they must equal the types carried by the tokens the stream delivers.
     */
    public static final int BANG = 4;
    public static final int CHAR = 5;
    public static final int COLON = 6;
    public static final int COMMA = 7;
    public static final int COMMENT = 8;
    public static final int DECIMAL1 = 9;
    public static final int DECIMAL2 = 10;
    public static final int DIGIT = 11;
    public static final int DIV = 12;
    public static final int DOT = 13;
    public static final int DQCHAR = 14;
    public static final int DQUOTE = 15;
    /**
     * The one token jmxQLExpr demands at the end of a query; it is matched there by its numeric
     * value 16 rather than through this constant.
     */
    public static final int EOFTOKEN = 16;
    public static final int EQ = 17;
    public static final int ESC_SEQ = 18;
    public static final int GT = 19;
    public static final int HEX_DIGIT = 20;
    public static final int ID = 21;
    public static final int INT = 22;
    public static final int LBRACE = 23;
    public static final int LCURLY = 24;
    public static final int LONG = 25;
    public static final int LPAREN = 26;
    public static final int LT = 27;
    /**
     * The L_ and U_ constants come in pairs, for example L_AND 28 and U_AND 57. Wherever a keyword
     * is allowed, the rules accept either member of its pair. The exception is the WITH token
     * after BEGINS or ENDS, which must carry the same prefix as the token before it.
     */
    public static final int L_AND = 28;
    public static final int L_BEGINS = 29;
    public static final int L_BETWEEN = 30;
    public static final int L_CONTAINS = 31;
    public static final int L_ENDS = 32;
    public static final int L_FALSE = 33;
    public static final int L_IN = 34;
    public static final int L_INSTOF = 35;
    public static final int L_LIKE = 36;
    public static final int L_NOT = 37;
    public static final int L_NULL = 38;
    public static final int L_OR = 39;
    public static final int L_TRUE = 40;
    public static final int L_WITH = 41;
    public static final int MINUS = 42;
    public static final int MOD = 43;
    public static final int OCTAL_ESC = 44;
    public static final int PLUS = 45;
    public static final int QMARK = 46;
    public static final int QSTRING = 47;
    public static final int RBRACE = 48;
    public static final int RCURLY = 49;
    public static final int RPAREN = 50;
    public static final int SEMI = 51;
    public static final int SQCHAR = 52;
    public static final int SQUOTE = 53;
    public static final int STAR = 54;
    public static final int UL = 55;
    public static final int UNICODE_ESC = 56;
    public static final int U_AND = 57;
    public static final int U_BEGINS = 58;
    public static final int U_BETWEEN = 59;
    public static final int U_CONTAINS = 60;
    public static final int U_ENDS = 61;
    public static final int U_FALSE = 62;
    public static final int U_IN = 63;
    public static final int U_INSTOF = 64;
    public static final int U_LIKE = 65;
    public static final int U_NOT = 66;
    public static final int U_NULL = 67;
    public static final int U_OR = 68;
    public static final int U_TRUE = 69;
    public static final int U_WITH = 70;
    public static final int WS = 71;

    /**
     * No delegate grammars are combined into this parser, so the runtime receives an empty array.
     */
    public Parser[] getDelegates() {
        return new Parser[]
                {
                };
    }

    /**
     * Creates a fresh RecognizerSharedState, so the follow stack and error flags belong to this
     * instance alone.
     */
    public JmxQLParser(TokenStream input) {
        this(input, new RecognizerSharedState());
    }

    /**
     * Lets the caller supply the state object; the follow stack that every rule pushes and pops,
     * and the errorRecovery flag the set matches clear, live in that object.
     */
    public JmxQLParser(TokenStream input, RecognizerSharedState state) {
        super(input, state);
    }

    @Override
    public String[] getTokenNames() {
        return tokenNames;
    }

    @Override
    public String getGrammarFileName() {
        return "com/melrotia/jmxql/grammar/JmxQL.g";
    }

    @Override
    public void reportError(final RecognitionException e) {
        throw new JmxQLLexerRecognitionException(e, e.getMessage());
    }

    /**
     * Every rule's catch block delegates here. Rethrowing makes each NoViableAltException,
     * MismatchedSetException or match failure propagate out of jmxQLExpr unchanged. An override
     * that did not throw would make the failing rule return its retval as it stood, often still
     * null, and parsing would continue from wherever the input was left.
     */
    protected void handleRecognitionException(final RecognitionException re) throws RecognitionException {
        throw re;
    }

    /**
     * Entry point: parses one expr and then requires the EOFTOKEN token, so nothing may remain
     * after the expression. For example, in an ID EQ ID EQ ID sequence the second EQ is left
     * unconsumed by eqneExpr, and the final match fails on it. The result is whatever tree expr
     * built.
     */
    public final GenericQueryExpr jmxQLExpr() throws RecognitionException {
        GenericQueryExpr retval = null;

        GenericQueryExpr e = null;


        try {
            // Pushes the set of tokens allowed after this call and pops it as soon as the call
            // returns. The runtime consults the top of this stack when a match inside the call
            // fails, so each pushFollow must be paired with exactly one decrement of state._fsp.
            pushFollow(FOLLOW_expr_in_jmxQLExpr586);
            e = this.expr();

            state._fsp--;

            // 16 is EOFTOKEN, written as a literal here; renumbering that constant requires
            // changing this call too.
            match(input, 16, FOLLOW_EOFTOKEN_in_jmxQLExpr588);
            retval = e;
        } catch (final RecognitionException re) {
            handleRecognitionException(re);
        } finally {
        }
        return retval;
    }

    /**
     * Loosest level, with three shapes. An optional NOT, an instance-of token and a calcExpr give
     * InstanceOfExpr. An optional NOT, a match operator and a calcExpr give a StringMatchStatement
     * with no left operand. Otherwise a matchStmt is parsed, optionally followed by [NOT] IN (
     * exprList ). Only the third shape descends through all the tighter operators, so the first
     * two cannot be combined with AND, OR or comparisons except inside parentheses.
     */
    public final GenericQueryExpr expr() throws RecognitionException {
        GenericQueryExpr retval = null;

        JmxQLOperator n = null;

        GenericQueryExpr e = null;

        Type m = null;

        List<GenericQueryExpr> el = null;


        try {
            // Starts at 3, but every path through the switch below either assigns alt5 or throws,
            // so the initial value never decides on its own.
            int alt5 = 3;
            switch (input.LA(1)) {
                // An instance-of token in first position can only begin the first shape.
                case L_INSTOF:
                case U_INSTOF: {
                    alt5 = 1;
                }
                break;
                // A match operator in first position means the string match has no left-hand
                // operand.
                case L_LIKE:
                case L_BEGINS:
                case L_ENDS:
                case L_CONTAINS:
                case U_LIKE:
                case U_BEGINS:
                case U_ENDS:
                case U_CONTAINS: {
                    alt5 = 2;
                }
                break;
                // A leading NOT stays ambiguous until the next token is known. Before an
                // instance-of or match token it belongs to those shapes, and before an operand
                // start it is left for notExpr deep inside matchStmt. Anything else, including a
                // sign or a second NOT, raises NoViableAltException for decision 5 in state 1.
                case L_NOT:
                case U_NOT: {
                    switch (input.LA(2)) {
                        case L_INSTOF:
                        case U_INSTOF: {
                            alt5 = 1;
                        }
                        break;
                        case L_LIKE:
                        case L_BEGINS:
                        case L_ENDS:
                        case L_CONTAINS:
                        case U_LIKE:
                        case U_BEGINS:
                        case U_ENDS:
                        case U_CONTAINS: {
                            alt5 = 2;
                        }
                        break;
                        case LPAREN:
                        case L_NULL:
                        case U_NULL:
                        case L_TRUE:
                        case L_FALSE:
                        case U_TRUE:
                        case U_FALSE:
                        case QSTRING:
                        case INT:
                        case LONG:
                        case DECIMAL1:
                        case DECIMAL2:
                        case ID: {
                            alt5 = 3;
                        }
                        break;
                        default: {
                            final NoViableAltException nvae =
                                    new NoViableAltException("", 5, 1, input);
                            throw nvae;
                        }

                    }
                }
                break;
                // Tokens that can begin an operand, unary signs included, all take the general
                // third shape.
                case PLUS:
                case MINUS:
                case LPAREN:
                case L_NULL:
                case U_NULL:
                case L_TRUE:
                case L_FALSE:
                case U_TRUE:
                case U_FALSE:
                case QSTRING:
                case INT:
                case LONG:
                case DECIMAL1:
                case DECIMAL2:
                case ID: {
                    alt5 = 3;
                }
                break;
                // Any other leading token, for example RPAREN or a binary operator, cannot start
                // an expression, so decision 5 fails in state 0.
                default: {
                    final NoViableAltException nvae =
                            new NoViableAltException("", 5, 0, input);
                    throw nvae;
                }

            }
            switch (alt5) {
                case 1: {

                    // NOT is optional in this shape. When it is absent, n stays null and
                    // InstanceOfExpr receives a null operator.
                    int alt1 = 2;
                    switch (input.LA(1)) {
                        case L_NOT:
                        case U_NOT: {
                            alt1 = 1;
                        }
                        break;
                    }

                    switch (alt1) {
                        case 1: {
                            pushFollow(FOLLOW_notOp_in_expr609);
                            n = this.notOp();

                            state._fsp--;

                        }
                        break;

                    }

                    // The instance-of token is matched as a two-member set by consuming it
                    // directly. Clearing errorRecovery here matches the effect of a successful
                    // match.
                    if (input.LA(1) == L_INSTOF || input.LA(1) == U_INSTOF) {
                        input.consume();
                        state.errorRecovery = false;
                    } else {
                        final MismatchedSetException mse = new MismatchedSetException(null, input);
                        throw mse;
                    }


                    // The operand is parsed at the calcExpr level, so a comparison or boolean
                    // operator after it is left for the caller; at the top level that makes the
                    // EOFTOKEN match fail.
                    pushFollow(FOLLOW_calcExpr_in_expr622);
                    e = this.calcExpr();

                    state._fsp--;

                    // The node gets only the optional NOT and the calcExpr; no left operand has
                    // been parsed in this shape.
                    retval = new InstanceOfExpr(n, e);

                }
                break;
                case 2: {

                    int alt2 = 2;
                    switch (input.LA(1)) {
                        case L_NOT:
                        case U_NOT: {
                            alt2 = 1;
                        }
                        break;
                    }

                    switch (alt2) {
                        case 1: {
                            pushFollow(FOLLOW_notOp_in_expr631);
                            n = this.notOp();

                            state._fsp--;

                        }
                        break;

                    }


                    // matchOp consumes one token for LIKE or CONTAINS and two for BEGINS or ENDS
                    // followed by WITH.
                    pushFollow(FOLLOW_matchOp_in_expr636);
                    m = this.matchOp();

                    state._fsp--;


                    pushFollow(FOLLOW_calcExpr_in_expr640);
                    e = this.calcExpr();

                    state._fsp--;

                    // The third argument, which matchStmt fills with the left operand, is null
                    // here because the input started at the operator. For example, an L_LIKE token
                    // followed by an ID yields StringMatchStatement(null, LIKE, null, reference).
                    retval = new StringMatchStatement(n, m, null, e);

                }
                break;
                case 3: {

                    // matchStmt covers every tighter level; its result stands alone unless an IN
                    // list follows.
                    pushFollow(FOLLOW_matchStmt_in_expr651);
                    e = this.matchStmt();

                    state._fsp--;


                    // A NOT at this point can only introduce an IN test. betweenStmt and matchStmt
                    // already took any NOT followed by a BETWEEN or match token, so a NOT followed
                    // by an ID, for instance, reaches here and then fails the IN check.
                    int alt4 = 2;
                    switch (input.LA(1)) {
                        case L_IN:
                        case U_IN:
                        case L_NOT:
                        case U_NOT: {
                            alt4 = 1;
                        }
                        break;
                    }

                    switch (alt4) {
                        case 1: {

                            int alt3 = 2;
                            switch (input.LA(1)) {
                                case L_NOT:
                                case U_NOT: {
                                    alt3 = 1;
                                }
                                break;
                            }

                            switch (alt3) {
                                case 1: {
                                    // When present, the NOT operator is passed as the first
                                    // argument of InStatement.
                                    pushFollow(FOLLOW_notOp_in_expr656);
                                    n = this.notOp();

                                    state._fsp--;

                                }
                                break;

                            }

                            // After the optional NOT an IN token is mandatory; anything else
                            // throws MismatchedSetException.
                            if (input.LA(1) == L_IN || input.LA(1) == U_IN) {
                                input.consume();
                                state.errorRecovery = false;
                            } else {
                                final MismatchedSetException mse = new MismatchedSetException(null, input);
                                throw mse;
                            }

                            // The IN list is always parenthesized and holds one or more complete
                            // exprs; an empty pair of parentheses fails inside exprList on the
                            // RPAREN.
                            match(input, LPAREN, FOLLOW_LPAREN_in_expr667);

                            pushFollow(FOLLOW_exprList_in_expr671);
                            el = this.exprList();

                            state._fsp--;

                            // The closing parenthesis must come directly after the last list item;
                            // a missing one fails here.
                            match(input, RPAREN, FOLLOW_RPAREN_in_expr673);

                        }
                        break;

                    }

                    // el stays null unless the IN branch ran, so a plain operand passes through
                    // unchanged. For example, an ID, an IN token and the list (INT 1, INT 2) give
                    // InStatement(null, reference, [1, 2]); with a preceding NOT the first
                    // argument becomes JmxQLOperator.NOT.
                    retval =
                            ((el == null)
                                    ? e
                                    : new InStatement(n, e, el));

                }
                break;

            }
        } catch (final RecognitionException re) {
            handleRecognitionException(re);
        } finally {
        }
        return retval;
    }

    /**
     * Parses expr (COMMA expr)* and returns the items in source order. Each item is a full expr,
     * so items may themselves be IN tests or parenthesized forms. A trailing comma makes the
     * second expr call fail on the RPAREN that follows.
     */
    public final List<GenericQueryExpr> exprList() throws RecognitionException {
        List<GenericQueryExpr> retval = null;


        GenericQueryExpr e1 = null;

        GenericQueryExpr e2 = null;

        // The list is created before the try block, so if handleRecognitionException were
        // overridden not to throw, the caller would get a non-null list holding only the items
        // parsed so far.
        retval = Lists.newArrayList();

        try {
            pushFollow(FOLLOW_expr_in_exprList704);
            e1 = this.expr();

            state._fsp--;


            retval.add(e1);

            // Keeps taking comma-and-expression pairs while the next token is COMMA. Any other
            // token ends the list and is left for the caller, which in expr expects RPAREN.
            loop:
            while (true) {
                int alt6 = 2;
                switch (input.LA(1)) {
                    case COMMA: {
                        alt6 = 1;
                    }
                    break;

                }

                switch (alt6) {
                    case 1: {

                        match(input, COMMA, FOLLOW_COMMA_in_exprList709);

                        pushFollow(FOLLOW_expr_in_exprList713);
                        e2 = this.expr();

                        state._fsp--;

                        retval.add(e2);

                    }
                    break;

                    default:
                        break loop;
                }
            }

        } catch (final RecognitionException re) {
            handleRecognitionException(re);
        } finally {
        }
        return retval;
    }

    /**
     * Parses a betweenStmt and then, optionally, [NOT] matchOp calcExpr, producing
     * StringMatchStatement(n, m, left, right). The right side is only a calcExpr, so no comparison
     * or boolean operator can follow inside the match. The left side is a whole betweenStmt, so in
     * ID AND ID LIKE QSTRING the left operand is the AND of the two references.
     */
    public final GenericQueryExpr matchStmt() throws RecognitionException {
        GenericQueryExpr retval = null;


        GenericQueryExpr e1 = null;

        JmxQLOperator n = null;

        Type m = null;

        GenericQueryExpr e2 = null;

        try {
            pushFollow(FOLLOW_betweenStmt_in_matchStmt734);
            e1 = this.betweenStmt();

            state._fsp--;


            // NOT is taken here only when the token after it is a match operator. A NOT before IN
            // or before an operand leaves alt8 at 2 and is left for expr.
            int alt8 = 2;
            switch (input.LA(1)) {
                case L_NOT:
                case U_NOT: {

                    switch (input.LA(2)) {
                        case L_LIKE:
                        case L_BEGINS:
                        case L_ENDS:
                        case L_CONTAINS:
                        case U_LIKE:
                        case U_BEGINS:
                        case U_ENDS:
                        case U_CONTAINS: {
                            alt8 = 1;
                        }
                        break;
                    }

                }
                break;
                case L_LIKE:
                case L_BEGINS:
                case L_ENDS:
                case L_CONTAINS:
                case U_LIKE:
                case U_BEGINS:
                case U_ENDS:
                case U_CONTAINS: {
                    alt8 = 1;
                }
                break;
            }

            switch (alt8) {
                case 1: {

                    int alt7 = 2;
                    switch (input.LA(1)) {
                        case L_NOT:
                        case U_NOT: {
                            alt7 = 1;
                        }
                        break;
                    }

                    switch (alt7) {
                        case 1: {
                            // n stays null when no NOT preceded the operator, and
                            // StringMatchStatement then receives a null operator.
                            pushFollow(FOLLOW_notOp_in_matchStmt739);
                            n = this.notOp();

                            state._fsp--;

                        }
                        break;

                    }


                    pushFollow(FOLLOW_matchOp_in_matchStmt744);
                    m = this.matchOp();

                    state._fsp--;


                    // The pattern side is parsed at calcExpr level, so arithmetic such as QSTRING
                    // PLUS ID is allowed there.
                    pushFollow(FOLLOW_calcExpr_in_matchStmt748);
                    e2 = this.calcExpr();

                    state._fsp--;


                }
                break;

            }


            // e2 is assigned only when the optional branch ran, so its null test decides whether
            // to wrap the left operand or return it unchanged.
            retval = (e2 == null) ? e1 : new StringMatchStatement(n, m, e1, e2);

        } catch (final RecognitionException re) {
            handleRecognitionException(re);
        } finally {
        }
        return retval;
    }

    /**
     * Parses an orExpr and then optionally [NOT] BETWEEN calcExpr AND calcExpr into
     * BetweenStatement(n, e, e1, e2). Because the tested side is a whole orExpr, in ID AND ID
     * BETWEEN INT AND INT the tested value is the AND of the two references. The bounds are
     * calcExprs, which is why the AND token between them is consumed here and never reaches
     * andExpr.
     */
    public final GenericQueryExpr betweenStmt() throws RecognitionException {
        GenericQueryExpr retval = null;


        GenericQueryExpr e = null;

        JmxQLOperator n = null;

        GenericQueryExpr e1 = null;

        GenericQueryExpr e2 = null;

        try {
            pushFollow(FOLLOW_orExpr_in_betweenStmt775);
            e = this.orExpr();

            state._fsp--;


            // NOT counts only when the token after it is L_BETWEEN or U_BETWEEN; otherwise alt10
            // stays 2 and the NOT is left for matchStmt or expr.
            int alt10 = 2;
            switch (input.LA(1)) {
                case L_NOT:
                case U_NOT: {

                    switch (input.LA(2)) {
                        case L_BETWEEN:
                        case U_BETWEEN: {
                            alt10 = 1;
                        }
                        break;
                    }

                }
                break;
                case U_BETWEEN:
                case L_BETWEEN: {
                    alt10 = 1;
                }
                break;
            }

            switch (alt10) {
                case 1: {

                    int alt9 = 2;
                    switch (input.LA(1)) {
                        case L_NOT:
                        case U_NOT: {
                            alt9 = 1;
                        }
                        break;
                    }

                    switch (alt9) {
                        case 1: {
                            pushFollow(FOLLOW_notOp_in_betweenStmt780);
                            n = this.notOp();

                            state._fsp--;

                        }
                        break;

                    }

                    // Either BETWEEN token is accepted and consumed directly as a set.
                    if (input.LA(1) == L_BETWEEN || input.LA(1) == U_BETWEEN) {
                        input.consume();
                        state.errorRecovery = false;
                    } else {
                        final MismatchedSetException mse = new MismatchedSetException(null, input);
                        throw mse;
                    }


                    // The first bound ends at the first token that is not additive or
                    // multiplicative, which here must be the AND token.
                    pushFollow(FOLLOW_calcExpr_in_betweenStmt793);
                    e1 = this.calcExpr();

                    state._fsp--;

                    // The separator may be L_AND or U_AND, whichever BETWEEN token preceded it; a
                    // missing separator throws MismatchedSetException.
                    if (input.LA(1) == L_AND || input.LA(1) == U_AND) {
                        input.consume();
                        state.errorRecovery = false;
                    } else {
                        final MismatchedSetException mse = new MismatchedSetException(null, input);
                        throw mse;
                    }


                    pushFollow(FOLLOW_calcExpr_in_betweenStmt805);
                    e2 = this.calcExpr();

                    state._fsp--;


                }
                break;

            }

            // e1 is non-null only after the BETWEEN branch has parsed its first bound, so a plain
            // orExpr result passes through unwrapped.
            retval = (e1 == null) ? e : new BetweenStatement(n, e, e1, e2);

        } catch (final RecognitionException re) {
            handleRecognitionException(re);
        } finally {
        }
        return retval;
    }

    /**
     * Collects andExpr operands and one OR operator per separator, then hands both lists to
     * CompareExpr.getLeftAssocBooleanCompare. exprList always has one more element than opList:
     * for ID OR ID OR ID it holds three operands and opList holds [OR, OR]. With no OR, exprList
     * has one element and opList is empty.
     */
    public final GenericQueryExpr orExpr() throws RecognitionException {
        GenericQueryExpr retval = null;


        GenericQueryExpr e1 = null;

        GenericQueryExpr e2 = null;


        // The two lists are parallel: operator i sits between operand i and operand i + 1.
        final List<GenericQueryExpr> exprList = Lists.newArrayList();
        final List<JmxQLOperator> opList = Lists.newArrayList();

        try {
            pushFollow(FOLLOW_andExpr_in_orExpr837);
            e1 = this.andExpr();

            state._fsp--;


            exprList.add(e1);

            loop:
            while (true) {
                // Loops while the next token is either OR token; any other token ends the chain
                // and is left for betweenStmt.
                int alt11 = 2;
                switch (input.LA(1)) {
                    case L_OR:
                    case U_OR: {
                        alt11 = 1;
                    }
                    break;

                }

                switch (alt11) {
                    case 1: {
                        if (input.LA(1) == L_OR || input.LA(1) == U_OR) {
                            input.consume();
                            state.errorRecovery = false;
                        } else {
                            final MismatchedSetException mse = new MismatchedSetException(null, input);
                            throw mse;
                        }


                        pushFollow(FOLLOW_andExpr_in_orExpr850);
                        e2 = this.andExpr();

                        state._fsp--;


                        // Both OR token types are recorded as the single OR constant, so they
                        // produce identical trees.
                        opList.add(JmxQLOperator.OR);
                        exprList.add(e2);

                    }
                    break;

                    default:
                        break loop;
                }
            }


            // One combined call after the loop, instead of nesting nodes inside it, leaves the
            // tree shape to the helper.
            retval = CompareExpr.getLeftAssocBooleanCompare(exprList, opList);

        } catch (final RecognitionException re) {
            handleRecognitionException(re);
        } finally {
        }
        return retval;
    }

    /**
     * Uses the same list scheme as orExpr, one level tighter: eqneExpr operands joined by AND
     * tokens, so AND binds before OR. For ID OR ID AND ID, orExpr receives two operands, the first
     * reference and the AND result, with opList [OR].
     */
    public final GenericQueryExpr andExpr() throws RecognitionException {
        GenericQueryExpr retval = null;


        GenericQueryExpr e1 = null;

        GenericQueryExpr e2 = null;


        final List<GenericQueryExpr> exprList = Lists.newArrayList();
        final List<JmxQLOperator> opList = Lists.newArrayList();

        try {
            pushFollow(FOLLOW_eqneExpr_in_andExpr884);
            e1 = this.eqneExpr();

            state._fsp--;


            exprList.add(e1);

            // The loop ends at the first token that is not an AND token. Inside a BETWEEN the AND
            // is never reached here, because the bound is parsed by calcExpr rather than by this
            // rule.
            loop:
            while (true) {
                int alt12 = 2;
                switch (input.LA(1)) {
                    case L_AND:
                    case U_AND: {
                        alt12 = 1;
                    }
                    break;

                }

                switch (alt12) {
                    case 1: {
                        if (input.LA(1) == L_AND || input.LA(1) == U_AND) {
                            input.consume();
                            state.errorRecovery = false;
                        } else {
                            final MismatchedSetException mse = new MismatchedSetException(null, input);
                            throw mse;
                        }


                        pushFollow(FOLLOW_eqneExpr_in_andExpr899);
                        e2 = this.eqneExpr();

                        state._fsp--;


                        // Both AND token types map to JmxQLOperator.AND.
                        opList.add(JmxQLOperator.AND);
                        exprList.add(e2);

                    }
                    break;

                    default:
                        break loop;
                }
            }


            retval = CompareExpr.getLeftAssocBooleanCompare(exprList, opList);

        } catch (final RecognitionException re) {
            handleRecognitionException(re);
        } finally {
        }
        return retval;
    }

    /**
     * Allows at most one equality test per level: ltgtExpr, then an optional eqneOp and a second
     * ltgtExpr, giving CompareExpr(left, op, right). A further equality operator is not consumed,
     * so chaining needs parentheses; otherwise a later match, such as the EOFTOKEN or RPAREN
     * match, fails on the leftover token.
     */
    public final GenericQueryExpr eqneExpr() throws RecognitionException {
        GenericQueryExpr retval = null;


        GenericQueryExpr v1 = null;

        JmxQLOperator o = null;

        GenericQueryExpr v2 = null;

        try {
            pushFollow(FOLLOW_ltgtExpr_in_eqneExpr928);
            v1 = this.ltgtExpr();

            state._fsp--;


            // EQ and BANG always start an equality operator. LT does so only in its not-equal form
            // LT GT: ltgtExpr has already consumed any LT followed by an operand start or EQ, so
            // an LT still here goes to eqneOp, which then requires GT.
            int alt13 = 2;
            switch (input.LA(1)) {
                case EQ:
                case LT:
                case BANG: {
                    alt13 = 1;
                }
                break;
            }

            switch (alt13) {
                case 1: {

                    pushFollow(FOLLOW_eqneOp_in_eqneExpr933);
                    o = this.eqneOp();

                    state._fsp--;


                    pushFollow(FOLLOW_ltgtExpr_in_eqneExpr937);
                    v2 = this.ltgtExpr();

                    state._fsp--;


                }
                break;

            }


            // o is set only when the optional branch ran. Trace for ID LT GT INT: ltgtExpr sees LT
            // with GT after it and leaves both, eqneOp consumes LT and GT as NOTEQ, and the result
            // is CompareExpr(reference, NOTEQ, integer).
            retval = (o == null) ? v1 : new CompareExpr(v1, o, v2);

        } catch (final RecognitionException re) {
            handleRecognitionException(re);
        } finally {
        }
        return retval;
    }

    /**
     * One optional ordering comparison between two calcExprs, binding tighter than equality, so an
     * ordering result can be an operand of an equality test. Like eqneExpr it does not chain: a
     * second ordering operator is left for the caller.
     */
    public final GenericQueryExpr ltgtExpr() throws RecognitionException {
        GenericQueryExpr retval = null;


        GenericQueryExpr v1 = null;

        JmxQLOperator o = null;

        GenericQueryExpr v2 = null;

        try {
            pushFollow(FOLLOW_calcExpr_in_ltgtExpr958);
            v1 = this.calcExpr();

            state._fsp--;


            // GT always enters the branch, and ltgtOp then picks GT or GTEQ or throws. LT enters
            // only when the next token can start an operand or is EQ; an LT followed by GT, or by
            // anything else, stays unconsumed for eqneExpr.
            int alt14 = 2;
            switch (input.LA(1)) {
                case GT: {
                    alt14 = 1;
                }
                break;
                case LT: {
                    switch (input.LA(2)) {
                        case QSTRING:
                        case INT:
                        case LONG:
                        case LPAREN:
                        case DECIMAL1:
                        case DECIMAL2:
                        case EQ:
                        case ID:
                        case L_NULL:
                        case L_NOT:
                        case U_NULL:
                        case L_TRUE:
                        case L_FALSE:
                        case U_NOT:
                        case U_TRUE:
                        case U_FALSE:
                        case PLUS:
                        case MINUS: {
                            alt14 = 1;
                        }
                        break;
                    }

                }
                break;
            }

            switch (alt14) {
                case 1: {

                    // ltgtOp looks two tokens ahead itself, so the decision above only has to rule
                    // out the not-equal LT GT form.
                    pushFollow(FOLLOW_ltgtOp_in_ltgtExpr963);
                    o = this.ltgtOp();

                    state._fsp--;


                    pushFollow(FOLLOW_calcExpr_in_ltgtExpr967);
                    v2 = this.calcExpr();

                    state._fsp--;


                }
                break;

            }


            // Without an operator the calcExpr result is returned as is, so plain arithmetic
            // passes through every comparison level unwrapped.
            retval = (o == null) ? v1 : new CompareExpr(v1, o, v2);

        } catch (final RecognitionException re) {
            handleRecognitionException(re);
        } finally {
        }
        return retval;
    }

    /**
     * Additive level: multExpr operands separated by PLUS or MINUS, passed as parallel lists to
     * CalculationExpr.getLeftAssocCalculation. For INT 1 MINUS INT 2 PLUS INT 3, exprList is [1,
     * 2, 3] and opList is [MINUS, PLUS]. A lone operand yields a one-element exprList and an empty
     * opList.
     */
    public final GenericQueryExpr calcExpr() throws RecognitionException {
        GenericQueryExpr retval = null;


        GenericQueryExpr e1 = null;

        JmxQLOperator op = null;

        GenericQueryExpr e2 = null;


        final List<GenericQueryExpr> exprList = Lists.newArrayList();
        final List<JmxQLOperator> opList = Lists.newArrayList();

        try {
            pushFollow(FOLLOW_multExpr_in_calcExpr994);
            e1 = this.multExpr();

            state._fsp--;


            exprList.add(e1);

            loop:
            while (true) {
                // A PLUS or MINUS here is always binary. Signs at the start of an operand are
                // consumed by signedExpr inside multExpr, so INT 3 MINUS MINUS INT 2 gives the
                // operands 3 and a negated 2.
                int alt15 = 2;
                switch (input.LA(1)) {
                    case PLUS:
                    case MINUS: {
                        alt15 = 1;
                    }
                    break;

                }

                switch (alt15) {
                    case 1: {

                        pushFollow(FOLLOW_plusMinus_in_calcExpr1001);
                        op = this.plusMinus();

                        state._fsp--;


                        pushFollow(FOLLOW_multExpr_in_calcExpr1005);
                        e2 = this.multExpr();

                        state._fsp--;


                        // The operator is appended before its right operand, keeping operator i
                        // between operands i and i + 1.
                        opList.add(op);
                        exprList.add(e2);

                    }
                    break;

                    default:
                        break loop;
                }
            }


            retval = CalculationExpr.getLeftAssocCalculation(exprList, opList);

        } catch (final RecognitionException re) {
            handleRecognitionException(re);
        } finally {
        }
        return retval;
    }

    /**
     * Multiplicative level, using calcExpr's list scheme over signedExpr operands and STAR, DIV or
     * MOD. Because it binds tighter, INT 1 PLUS INT 2 STAR INT 3 reaches calcExpr as the operand 1
     * and the product of 2 and 3, with opList [PLUS].
     */
    public final GenericQueryExpr multExpr() throws RecognitionException {
        GenericQueryExpr retval = null;


        GenericQueryExpr e1 = null;

        JmxQLOperator op = null;

        GenericQueryExpr e2 = null;


        final List<GenericQueryExpr> exprList = Lists.newArrayList();
        final List<JmxQLOperator> opList = Lists.newArrayList();

        try {
            pushFollow(FOLLOW_signedExpr_in_multExpr1040);
            e1 = this.signedExpr();

            state._fsp--;


            exprList.add(e1);

            loop:
            while (true) {
                // Only STAR, DIV and MOD continue the chain; any other token ends this level and
                // goes back to calcExpr.
                int alt16 = 2;
                switch (input.LA(1)) {
                    case STAR:
                    case DIV:
                    case MOD: {
                        alt16 = 1;
                    }
                    break;

                }

                switch (alt16) {
                    case 1: {

                        pushFollow(FOLLOW_multDiv_in_multExpr1047);
                        op = this.multDiv();

                        state._fsp--;


                        pushFollow(FOLLOW_signedExpr_in_multExpr1051);
                        e2 = this.signedExpr();

                        state._fsp--;


                        opList.add(op);
                        exprList.add(e2);

                    }
                    break;

                    default:
                        break loop;
                }
            }


            retval = CalculationExpr.getLeftAssocCalculation(exprList, opList);

        } catch (final RecognitionException re) {
            handleRecognitionException(re);
        } finally {
        }
        return retval;
    }

    /**
     * Optional single leading sign on a notExpr. A second sign is rejected, because after posNeg
     * the parse goes to notExpr and then atomExpr, and neither has an alternative for PLUS or
     * MINUS.
     */
    public final GenericQueryExpr signedExpr() throws RecognitionException {
        GenericQueryExpr retval = null;


        JmxQLOperator s = null;

        GenericQueryExpr n = null;

        try {
            int alt17 = 2;
            switch (input.LA(1)) {
                case PLUS:
                case MINUS: {
                    alt17 = 1;
                }
                break;
            }

            switch (alt17) {
                case 1: {

                    pushFollow(FOLLOW_posNeg_in_signedExpr1081);
                    s = this.posNeg();

                    state._fsp--;

                }
                break;

            }


            pushFollow(FOLLOW_notExpr_in_signedExpr1087);
            n = this.notExpr();

            state._fsp--;


            // A signed operand becomes CalculationExpr(operand, POSITIVE or NEGATIVE, zero
            // literal). For example, MINUS INT 5 yields CalculationExpr(IntegerLiteral 5,
            // NEGATIVE, IntegerLiteral 0). The zero is built from an Integer, whereas
            // integerLiteral passes token text.
            retval = (s != null) ? new CalculationExpr(n, s, new IntegerLiteral(Integer.valueOf(0))) : n;

        } catch (final RecognitionException re) {
            handleRecognitionException(re);
        } finally {
        }
        return retval;
    }

    /**
     * Optional single NOT applied to one atom; a second NOT in a row fails because atomExpr has no
     * NOT alternative. Since this level lies below the arithmetic and comparison levels, NOT
     * covers one operand, not a whole comparison, unless that comparison is parenthesized.
     */
    public final GenericQueryExpr notExpr() throws RecognitionException {
        GenericQueryExpr retval = null;


        JmxQLOperator n = null;

        GenericQueryExpr p = null;

        try {
            int alt18 = 2;
            switch (input.LA(1)) {
                case L_NOT:
                case U_NOT: {
                    alt18 = 1;
                }
                break;
            }

            switch (alt18) {
                case 1: {

                    pushFollow(FOLLOW_notOp_in_notExpr1112);
                    n = this.notOp();

                    state._fsp--;

                }
                break;

            }


            pushFollow(FOLLOW_atomExpr_in_notExpr1118);
            p = this.atomExpr();

            state._fsp--;


            // Only the atom is stored in NotExpr; the operator returned by notOp serves just as
            // the signal that negation was present.
            retval = (n == null) ? p : new NotExpr(p);

        } catch (final RecognitionException re) {
            handleRecognitionException(re);
        } finally {
        }
        return retval;
    }

    /**
     * Chooses among eight operand forms from a single token: null, boolean, string, int, long and
     * decimal literals, a dotted name, or a parenthesized expr. Any other token raises
     * NoViableAltException for decision 19.
     */
    public final GenericQueryExpr atomExpr() throws RecognitionException {
        GenericQueryExpr retval = null;


        GenericQueryExpr nl = null;

        GenericQueryExpr bl = null;

        GenericQueryExpr sl = null;

        GenericQueryExpr il = null;

        GenericQueryExpr ll = null;

        GenericQueryExpr dl = null;

        List<String> n = null;

        GenericQueryExpr s = null;

        try {
            // The initial 8 is overwritten for every listed token and the default case throws, so
            // it never selects the parenthesis branch by itself.
            int alt19 = 8;
            switch (input.LA(1)) {
                case L_NULL:
                case U_NULL: {
                    alt19 = 1;
                }
                break;
                case L_TRUE:
                case L_FALSE:
                case U_TRUE:
                case U_FALSE: {
                    alt19 = 2;
                }
                break;
                case QSTRING: {
                    alt19 = 3;
                }
                break;
                case INT: {
                    alt19 = 4;
                }
                break;
                case LONG: {
                    alt19 = 5;
                }
                break;
                case DECIMAL1:
                case DECIMAL2: {
                    alt19 = 6;
                }
                break;
                case ID: {
                    alt19 = 7;
                }
                break;
                case LPAREN: {
                    alt19 = 8;
                }
                break;
                default: {
                    final NoViableAltException nvae =
                            new NoViableAltException("", 19, 0, input);
                    throw nvae;
                }

            }
            switch (alt19) {
                case 1: {

                    pushFollow(FOLLOW_nullLiteral_in_atomExpr1139);
                    nl = this.nullLiteral();

                    state._fsp--;

                    retval = nl;

                }
                break;
                case 2: {

                    pushFollow(FOLLOW_boolLiteral_in_atomExpr1151);
                    bl = this.boolLiteral();

                    state._fsp--;

                    retval = bl;

                }
                break;
                case 3: {

                    pushFollow(FOLLOW_stringLiteral_in_atomExpr1163);
                    sl = this.stringLiteral();

                    state._fsp--;

                    retval = sl;

                }
                break;
                case 4: {

                    pushFollow(FOLLOW_integerLiteral_in_atomExpr1176);
                    il = this.integerLiteral();

                    state._fsp--;

                    retval = il;

                }
                break;
                case 5: {

                    pushFollow(FOLLOW_longLiteral_in_atomExpr1189);
                    ll = this.longLiteral();

                    state._fsp--;

                    retval = ll;

                }
                break;
                case 6: {

                    pushFollow(FOLLOW_decimalLiteral_in_atomExpr1202);
                    dl = this.decimalLiteral();

                    state._fsp--;

                    retval = dl;

                }
                break;
                case 7: {

                    pushFollow(FOLLOW_idSeq_in_atomExpr1215);
                    n = this.idSeq();

                    state._fsp--;

                    // The name is kept as its list of identifier parts; an ID DOT ID DOT ID
                    // sequence yields a three-element list.
                    retval = new NamedReference(n);

                }
                break;
                case 8: {

                    // Parentheses re-enter the loosest rule, so any form, including IN lists,
                    // instance-of tests and chained comparisons, may appear inside them. The
                    // ParenExpr wrapper keeps the grouping visible in the tree.
                    match(input, LPAREN, FOLLOW_LPAREN_in_atomExpr1228);

                    pushFollow(FOLLOW_expr_in_atomExpr1232);
                    s = this.expr();

                    state._fsp--;

                    // A missing RPAREN fails here, after the inner expr has consumed everything it
                    // can.
                    match(input, RPAREN, FOLLOW_RPAREN_in_atomExpr1234);

                    retval = new ParenExpr(s);

                }
                break;

            }
        } catch (final RecognitionException re) {
            handleRecognitionException(re);
        } finally {
        }
        return retval;
    }

    /**
     * Reads ID (DOT ID)* and returns the identifier texts in source order. A DOT not followed by
     * an ID fails in id's match.
     */
    public final List<String> idSeq() throws RecognitionException {
        List<String> retval = null;


        String e1 = null;

        String e2 = null;

        // The list exists before the first match, so a caller would still get a list, possibly
        // empty, if handleRecognitionException stopped throwing.
        retval = Lists.newArrayList();

        try {
            pushFollow(FOLLOW_id_in_idSeq1261);
            e1 = this.id();

            state._fsp--;


            retval.add(e1);

            loop:
            while (true) {
                int alt20 = 2;
                switch (input.LA(1)) {
                    case DOT: {
                        alt20 = 1;
                    }
                    break;

                }

                switch (alt20) {
                    case 1: {

                        match(input, DOT, FOLLOW_DOT_in_idSeq1266);

                        pushFollow(FOLLOW_id_in_idSeq1270);
                        e2 = this.id();

                        state._fsp--;

                        retval.add(e2);

                    }
                    break;

                    default:
                        break loop;
                }
            }

        } catch (final RecognitionException re) {
            handleRecognitionException(re);
        } finally {
        }
        return retval;
    }

    /**
     * Accepts either null token and returns the shared NullLiteral.aNull instance rather than a
     * new node.
     */
    public final GenericQueryExpr nullLiteral() throws RecognitionException {
        GenericQueryExpr retval = null;


        try {
            if (input.LA(1) == L_NULL || input.LA(1) == U_NULL) {
                input.consume();
                state.errorRecovery = false;
            } else {
                final MismatchedSetException mse = new MismatchedSetException(null, input);
                throw mse;
            }


            retval = NullLiteral.aNull;

        } catch (final RecognitionException re) {
            handleRecognitionException(re);
        } finally {
        }
        return retval;
    }

    /**
     * Maps either true token to the shared BooleanLiteral.aTrue and either false token to
     * BooleanLiteral.aFalse. The first switch already chose the branch from the same token, so the
     * set check inside each branch sees a member of its set.
     */
    public final GenericQueryExpr boolLiteral() throws RecognitionException {
        GenericQueryExpr retval = null;


        try {
            int alt21 = 2;
            switch (input.LA(1)) {
                case L_TRUE:
                case U_TRUE: {
                    alt21 = 1;
                }
                break;
                case L_FALSE:
                case U_FALSE: {
                    alt21 = 2;
                }
                break;
                default: {
                    final NoViableAltException nvae =
                            new NoViableAltException("", 21, 0, input);
                    throw nvae;
                }

            }
            switch (alt21) {
                case 1: {

                    if (input.LA(1) == L_TRUE || input.LA(1) == U_TRUE) {
                        input.consume();
                        state.errorRecovery = false;
                    } else {
                        final MismatchedSetException mse = new MismatchedSetException(null, input);
                        throw mse;
                    }


                    retval = BooleanLiteral.aTrue;

                }
                break;
                case 2: {

                    if (input.LA(1) == L_FALSE || input.LA(1) == U_FALSE) {
                        input.consume();
                        state.errorRecovery = false;
                    } else {
                        final MismatchedSetException mse = new MismatchedSetException(null, input);
                        throw mse;
                    }


                    retval = BooleanLiteral.aFalse;

                }
                break;

            }
        } catch (final RecognitionException re) {
            handleRecognitionException(re);
        } finally {
        }
        return retval;
    }

    /**
     * Wraps the QSTRING token's text as delivered by the token. The null guard passes null text to
     * StringLiteral if match returns no token.
     */
    public final GenericQueryExpr stringLiteral() throws RecognitionException {
        GenericQueryExpr retval = null;


        Token v = null;

        try {
            v = (Token) match(input, JmxQLParser.QSTRING, FOLLOW_QSTRING_in_stringLiteral1369);

            retval = new StringLiteral(((v != null) ? v.getText() : null));

        } catch (final RecognitionException re) {
            handleRecognitionException(re);
        } finally {
        }
        return retval;
    }

    /**
     * Passes the INT token's text to IntegerLiteral, which receives it unconverted.
     */
    public final GenericQueryExpr integerLiteral() throws RecognitionException {
        GenericQueryExpr retval = null;


        Token v = null;

        try {
            v = (Token) match(input, JmxQLParser.INT, FOLLOW_INT_in_integerLiteral1393);

            retval = new IntegerLiteral(((v != null) ? v.getText() : null));

        } catch (final RecognitionException re) {
            handleRecognitionException(re);
        } finally {
        }
        return retval;
    }

    /**
     * Passes the LONG token's text to LongLiteral unconverted, mirroring integerLiteral.
     */
    public final GenericQueryExpr longLiteral() throws RecognitionException {
        GenericQueryExpr retval = null;


        Token v = null;

        try {
            v = (Token) match(input, JmxQLParser.LONG, FOLLOW_LONG_in_longLiteral1418);

            retval = new LongLiteral(((v != null) ? v.getText() : null));

        } catch (final RecognitionException re) {
            handleRecognitionException(re);
        } finally {
        }
        return retval;
    }

    /**
     * The two decimal token types are handled identically through DoubleLiteral.valueOf on the
     * token text; the branches differ only in which type match expects.
     */
    public final GenericQueryExpr decimalLiteral() throws RecognitionException {
        GenericQueryExpr retval = null;


        Token v1 = null;

        Token v2 = null;

        try {
            int alt22 = 2;
            switch (input.LA(1)) {
                case DECIMAL1: {
                    alt22 = 1;
                }
                break;
                case DECIMAL2: {
                    alt22 = 2;
                }
                break;
                default: {
                    final NoViableAltException nvae =
                            new NoViableAltException("", 22, 0, input);
                    throw nvae;
                }

            }
            switch (alt22) {
                case 1: {

                    v1 = (Token) match(input, JmxQLParser.DECIMAL1, FOLLOW_DECIMAL1_in_decimalLiteral1440);

                    retval = DoubleLiteral.valueOf(((v1 != null) ? v1.getText() : null));

                }
                break;
                case 2: {

                    v2 = (Token) match(input, JmxQLParser.DECIMAL2, FOLLOW_DECIMAL2_in_decimalLiteral1453);

                    retval = DoubleLiteral.valueOf(((v2 != null) ? v2.getText() : null));

                }
                break;

            }
        } catch (final RecognitionException re) {
            handleRecognitionException(re);
        } finally {
        }
        return retval;
    }

    /**
     * Returns the ID token's text, or null if match yields no token.
     */
    public final String id() throws RecognitionException {
        String retval = null;


        Token v = null;

        try {
            v = (Token) match(input, JmxQLParser.ID, FOLLOW_ID_in_id1474);

            retval = ((v != null) ? v.getText() : null);

        } catch (final RecognitionException re) {
            handleRecognitionException(re);
        } finally {
        }
        return retval;
    }

    /**
     * Looks two tokens ahead to tell a bare GT or LT from one followed by EQ, returning GT, GTEQ,
     * LT or LTEQ; the two-token forms are matched as separate tokens. Example: GT, EQ, INT selects
     * alternative 2 and consumes two tokens. A GT or LT followed by anything that is neither EQ
     * nor an operand start throws NoViableAltException for decision 23.
     */
    public final JmxQLOperator ltgtOp() throws RecognitionException {
        JmxQLOperator retval = null;


        try {
            int alt23 = 4;
            switch (input.LA(1)) {
                case GT: {
                    switch (input.LA(2)) {
                        case QSTRING:
                        case INT:
                        case LONG:
                        case LPAREN:
                        case DECIMAL1:
                        case DECIMAL2:
                        case ID:
                        case L_NULL:
                        case L_NOT:
                        case U_NULL:
                        case L_TRUE:
                        case L_FALSE:
                        case U_NOT:
                        case U_TRUE:
                        case U_FALSE:
                        case PLUS:
                        case MINUS: {
                            alt23 = 1;
                        }
                        break;
                        case EQ: {
                            alt23 = 2;
                        }
                        break;
                        default: {
                            final NoViableAltException nvae =
                                    new NoViableAltException("", 23, 1, input);
                            throw nvae;
                        }

                    }
                }
                break;
                case LT: {
                    switch (input.LA(2)) {
                        case QSTRING:
                        case INT:
                        case LONG:
                        case LPAREN:
                        case DECIMAL1:
                        case DECIMAL2:
                        case ID:
                        case L_NULL:
                        case L_NOT:
                        case U_NULL:
                        case L_TRUE:
                        case L_FALSE:
                        case U_NOT:
                        case U_TRUE:
                        case U_FALSE:
                        case PLUS:
                        case MINUS: {
                            alt23 = 3;
                        }
                        break;
                        case EQ: {
                            alt23 = 4;
                        }
                        break;
                        default: {
                            final NoViableAltException nvae =
                                    new NoViableAltException("", 23, 2, input);
                            throw nvae;
                        }

                    }
                }
                break;
                default: {
                    final NoViableAltException nvae =
                            new NoViableAltException("", 23, 0, input);
                    throw nvae;
                }

            }
            switch (alt23) {
                case 1: {

                    match(input, GT, FOLLOW_GT_in_ltgtOp1496);

                    retval = JmxQLOperator.GT;

                }
                break;
                case 2: {

                    // GT and EQ are consumed in sequence, as two tokens.
                    match(input, GT, FOLLOW_GT_in_ltgtOp1509);
                    match(input, EQ, FOLLOW_EQ_in_ltgtOp1511);

                    retval = JmxQLOperator.GTEQ;

                }
                break;
                case 3: {

                    match(input, LT, FOLLOW_LT_in_ltgtOp1523);

                    retval = JmxQLOperator.LT;

                }
                break;
                case 4: {

                    match(input, LT, FOLLOW_LT_in_ltgtOp1536);
                    match(input, EQ, FOLLOW_EQ_in_ltgtOp1538);

                    retval = JmxQLOperator.LTEQ;

                }
                break;

            }
        } catch (final RecognitionException re) {
            handleRecognitionException(re);
        } finally {
        }
        return retval;
    }

    /**
     * Accepts three token-level forms: EQ, optionally doubled, yields EQ; LT GT and BANG EQ both
     * yield NOTEQ.
     */
    public final JmxQLOperator eqneOp() throws RecognitionException {
        JmxQLOperator retval = null;


        try {
            int alt26 = 2;
            switch (input.LA(1)) {
                case EQ: {
                    alt26 = 1;
                }
                break;
                case BANG:
                case LT: {
                    alt26 = 2;
                }
                break;
                default: {
                    final NoViableAltException nvae =
                            new NoViableAltException("", 26, 0, input);
                    throw nvae;
                }

            }
            switch (alt26) {
                case 1: {

                    match(input, EQ, FOLLOW_EQ_in_eqneOp1561);

                    // An EQ directly after the first one is absorbed here, so EQ EQ means the same
                    // as a single EQ.
                    int alt24 = 2;
                    switch (input.LA(1)) {
                        case EQ: {
                            alt24 = 1;
                        }
                        break;
                    }

                    switch (alt24) {
                        case 1: {
                            match(input, EQ, FOLLOW_EQ_in_eqneOp1563);

                        }
                        break;

                    }


                    retval = JmxQLOperator.EQ;

                }
                break;
                case 2: {


                    // Within the not-equal form, LT selects alternative 1 and BANG alternative 2;
                    // each is then matched with its required second token.
                    int alt25 = 2;
                    switch (input.LA(1)) {
                        case BANG: {
                            alt25 = 2;
                        }
                        break;
                        case LT: {
                            alt25 = 1;
                        }
                        break;
                        default: {
                            final NoViableAltException nvae =
                                    new NoViableAltException("", 25, 0, input);
                            throw nvae;
                        }

                    }
                    switch (alt25) {
                        case 1: {
                            match(input, LT, FOLLOW_LT_in_eqneOp1576);
                            match(input, GT, FOLLOW_GT_in_eqneOp1578);

                        }
                        break;
                        case 2: {
                            match(input, BANG, FOLLOW_BANG_in_eqneOp1582);
                            match(input, EQ, FOLLOW_EQ_in_eqneOp1584);

                        }
                        break;

                    }


                    // Both not-equal forms collapse to the one NOTEQ constant.
                    retval = JmxQLOperator.NOTEQ;

                }
                break;

            }
        } catch (final RecognitionException re) {
            handleRecognitionException(re);
        } finally {
        }
        return retval;
    }

    /**
     * Binary additive operator for calcExpr: PLUS gives JmxQLOperator.PLUS and MINUS gives
     * JmxQLOperator.MINUS.
     */
    public final JmxQLOperator plusMinus() throws RecognitionException {
        JmxQLOperator retval = null;


        try {
            int alt27 = 2;
            switch (input.LA(1)) {
                case PLUS: {
                    alt27 = 1;
                }
                break;
                case MINUS: {
                    alt27 = 2;
                }
                break;
                default: {
                    final NoViableAltException nvae =
                            new NoViableAltException("", 27, 0, input);
                    throw nvae;
                }

            }
            switch (alt27) {
                case 1: {

                    match(input, PLUS, FOLLOW_PLUS_in_plusMinus1607);

                    retval = JmxQLOperator.PLUS;

                }
                break;
                case 2: {

                    match(input, MINUS, FOLLOW_MINUS_in_plusMinus1619);

                    retval = JmxQLOperator.MINUS;

                }
                break;

            }
        } catch (final RecognitionException re) {
            handleRecognitionException(re);
        } finally {
        }
        return retval;
    }

    /**
     * Reads the same tokens as plusMinus but maps them to the unary POSITIVE and NEGATIVE
     * operators used by signedExpr. Which rule runs depends only on position: at the start of an
     * operand or between two operands.
     */
    public final JmxQLOperator posNeg() throws RecognitionException {
        JmxQLOperator retval = null;


        try {
            int alt28 = 2;
            switch (input.LA(1)) {
                case PLUS: {
                    alt28 = 1;
                }
                break;
                case MINUS: {
                    alt28 = 2;
                }
                break;
                default: {
                    final NoViableAltException nvae =
                            new NoViableAltException("", 28, 0, input);
                    throw nvae;
                }

            }
            switch (alt28) {
                case 1: {

                    match(input, PLUS, FOLLOW_PLUS_in_posNeg1640);

                    retval = JmxQLOperator.POSITIVE;

                }
                break;
                case 2: {

                    match(input, MINUS, FOLLOW_MINUS_in_posNeg1652);

                    retval = JmxQLOperator.NEGATIVE;

                }
                break;

            }
        } catch (final RecognitionException re) {
            handleRecognitionException(re);
        } finally {
        }
        return retval;
    }

    /**
     * Maps STAR, DIV and MOD to MULT, DIV and MOD; any other token throws NoViableAltException for
     * decision 29.
     */
    public final JmxQLOperator multDiv() throws RecognitionException {
        JmxQLOperator retval = null;


        try {
            int alt29 = 3;
            switch (input.LA(1)) {
                case STAR: {
                    alt29 = 1;
                }
                break;
                case DIV: {
                    alt29 = 2;
                }
                break;
                case MOD: {
                    alt29 = 3;
                }
                break;
                default: {
                    final NoViableAltException nvae =
                            new NoViableAltException("", 29, 0, input);
                    throw nvae;
                }

            }
            switch (alt29) {
                case 1: {

                    match(input, STAR, FOLLOW_STAR_in_multDiv1673);

                    retval = JmxQLOperator.MULT;

                }
                break;
                case 2: {

                    match(input, DIV, FOLLOW_DIV_in_multDiv1685);

                    retval = JmxQLOperator.DIV;

                }
                break;
                case 3: {

                    match(input, MOD, FOLLOW_MOD_in_multDiv1697);

                    retval = JmxQLOperator.MOD;

                }
                break;

            }
        } catch (final RecognitionException re) {
            handleRecognitionException(re);
        } finally {
        }
        return retval;
    }

    /**
     * Consumes either NOT token and always returns JmxQLOperator.NOT; callers treat the non-null
     * result as the flag that negation was present.
     */
    public final JmxQLOperator notOp() throws RecognitionException {
        JmxQLOperator retval = null;


        try {
            if (input.LA(1) == L_NOT || input.LA(1) == U_NOT) {
                input.consume();
                state.errorRecovery = false;
            } else {
                final MismatchedSetException mse = new MismatchedSetException(null, input);
                throw mse;
            }


            retval = JmxQLOperator.NOT;

        } catch (final RecognitionException re) {
            handleRecognitionException(re);
        } finally {
        }
        return retval;
    }

    /**
     * Maps the four match forms to StringMatchStatement.Type: a single LIKE or CONTAINS token, or
     * a BEGINS or ENDS token followed by a WITH token.
     */
    public final Type matchOp() throws RecognitionException {
        Type retval = null;


        try {
            int alt32 = 4;
            switch (input.LA(1)) {
                case L_LIKE:
                case U_LIKE: {
                    alt32 = 1;
                }
                break;
                case L_BEGINS:
                case U_BEGINS: {
                    alt32 = 2;
                }
                break;
                case L_ENDS:
                case U_ENDS: {
                    alt32 = 3;
                }
                break;
                case L_CONTAINS:
                case U_CONTAINS: {
                    alt32 = 4;
                }
                break;
                default: {
                    final NoViableAltException nvae =
                            new NoViableAltException("", 32, 0, input);
                    throw nvae;
                }

            }
            switch (alt32) {
                case 1: {

                    if (input.LA(1) == L_LIKE || input.LA(1) == U_LIKE) {
                        input.consume();
                        state.errorRecovery = false;
                    } else {
                        final MismatchedSetException mse = new MismatchedSetException(null, input);
                        throw mse;
                    }


                    retval = Type.LIKE;

                }
                break;
                case 2: {

                    // The WITH token must have the same prefix as the BEGINS token: L_BEGINS
                    // requires L_WITH and U_BEGINS requires U_WITH, so a mixed pair fails in
                    // match.
                    int alt30 = 2;
                    switch (input.LA(1)) {
                        case L_BEGINS: {
                            alt30 = 1;
                        }
                        break;
                        case U_BEGINS: {
                            alt30 = 2;
                        }
                        break;
                        default: {
                            final NoViableAltException nvae =
                                    new NoViableAltException("", 30, 0, input);
                            throw nvae;
                        }

                    }
                    switch (alt30) {
                        case 1: {


                            match(input, L_BEGINS, FOLLOW_L_BEGINS_in_matchOp1758);

                            match(input, L_WITH, FOLLOW_L_WITH_in_matchOp1760);

                        }
                        break;
                        case 2: {

                            match(input, U_BEGINS, FOLLOW_U_BEGINS_in_matchOp1764);

                            match(input, U_WITH, FOLLOW_U_WITH_in_matchOp1766);

                        }
                        break;

                    }

                    retval = Type.BEGINS;

                }
                break;
                case 3: {

                    // ENDS follows the same prefix rule as BEGINS: L_ENDS requires L_WITH and
                    // U_ENDS requires U_WITH.
                    int alt31 = 2;
                    switch (input.LA(1)) {
                        case L_ENDS: {
                            alt31 = 1;
                        }
                        break;
                        case U_ENDS: {
                            alt31 = 2;
                        }
                        break;
                        default: {
                            final NoViableAltException nvae =
                                    new NoViableAltException("", 31, 0, input);
                            throw nvae;
                        }

                    }
                    switch (alt31) {
                        case 1: {


                            match(input, L_ENDS, FOLLOW_L_ENDS_in_matchOp1776);

                            match(input, L_WITH, FOLLOW_L_WITH_in_matchOp1778);

                        }
                        break;
                        case 2: {

                            match(input, U_ENDS, FOLLOW_U_ENDS_in_matchOp1782);

                            match(input, U_WITH, FOLLOW_U_WITH_in_matchOp1784);

                        }
                        break;

                    }

                    retval = Type.ENDS;

                }
                break;
                case 4: {

                    if (input.LA(1) == U_CONTAINS || input.LA(1) == L_CONTAINS) {
                        input.consume();
                        state.errorRecovery = false;
                    } else {
                        final MismatchedSetException mse = new MismatchedSetException(null, input);
                        throw mse;
                    }


                    retval = Type.CONTAINS;

                }
                break;

            }
        } catch (final RecognitionException re) {
            handleRecognitionException(re);
        } finally {
        }
        return retval;
    }


    /**
     * Follow sets: for each rule or token reference, the token types that may come next, passed to
     * pushFollow and match for the runtime's error handling. Each constant's suffix names the rule
     * that holds the reference. These sets must stay consistent with the token constants above.
     */
    public static final BitSet FOLLOW_expr_in_jmxQLExpr586 =
            new BitSet(new long[]{0x0000000000010000L});
    public static final BitSet FOLLOW_EOFTOKEN_in_jmxQLExpr588 =
            new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_notOp_in_expr609 =
            new BitSet(new long[]{0x0000000800000000L, 0x0000000000000001L});
    public static final BitSet FOLLOW_set_in_expr612 =
            new BitSet(new long[]{0x4000A56206600600L, 0x000000000000002CL});
    public static final BitSet FOLLOW_calcExpr_in_expr622 =
            new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_notOp_in_expr631 =
            new BitSet(new long[]{0x340000011A000000L, 0x0000000000000002L});
    public static final BitSet FOLLOW_matchOp_in_expr636 =
            new BitSet(new long[]{0x4000A56206600600L, 0x000000000000002CL});
    public static final BitSet FOLLOW_calcExpr_in_expr640 =
            new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_matchStmt_in_expr651 =
            new BitSet(new long[]{0x8000002400000002L, 0x0000000000000004L});
    public static final BitSet FOLLOW_notOp_in_expr656 =
            new BitSet(new long[]{0x8000000400000000L});
    public static final BitSet FOLLOW_set_in_expr659 =
            new BitSet(new long[]{0x0000000004000000L});
    public static final BitSet FOLLOW_LPAREN_in_expr667 =
            new BitSet(new long[]{0x7400A57BA6600600L, 0x000000000000002FL});
    public static final BitSet FOLLOW_exprList_in_expr671 =
            new BitSet(new long[]{0x0004000000000000L});
    public static final BitSet FOLLOW_RPAREN_in_expr673 =
            new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_expr_in_exprList704 =
            new BitSet(new long[]{0x0000000000000082L});
    public static final BitSet FOLLOW_COMMA_in_exprList709 =
            new BitSet(new long[]{0x7400A57BA6600600L, 0x000000000000002FL});
    public static final BitSet FOLLOW_expr_in_exprList713 =
            new BitSet(new long[]{0x0000000000000082L});
    public static final BitSet FOLLOW_betweenStmt_in_matchStmt734 =
            new BitSet(new long[]{0x340000031A000002L, 0x0000000000000006L});
    public static final BitSet FOLLOW_notOp_in_matchStmt739 =
            new BitSet(new long[]{0x340000011A000000L, 0x0000000000000002L});
    public static final BitSet FOLLOW_matchOp_in_matchStmt744 =
            new BitSet(new long[]{0x4000A56206600600L, 0x000000000000002CL});
    public static final BitSet FOLLOW_calcExpr_in_matchStmt748 =
            new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_orExpr_in_betweenStmt775 =
            new BitSet(new long[]{0x0800002040000002L, 0x0000000000000004L});
    public static final BitSet FOLLOW_notOp_in_betweenStmt780 =
            new BitSet(new long[]{0x0800000040000000L});
    public static final BitSet FOLLOW_set_in_betweenStmt783 =
            new BitSet(new long[]{0x4000A56206600600L, 0x000000000000002CL});
    public static final BitSet FOLLOW_calcExpr_in_betweenStmt793 =
            new BitSet(new long[]{0x0200000010000000L});
    public static final BitSet FOLLOW_set_in_betweenStmt795 =
            new BitSet(new long[]{0x4000A56206600600L, 0x000000000000002CL});
    public static final BitSet FOLLOW_calcExpr_in_betweenStmt805 =
            new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_andExpr_in_orExpr837 =
            new BitSet(new long[]{0x0000008000000002L, 0x0000000000000010L});
    public static final BitSet FOLLOW_set_in_orExpr842 =
            new BitSet(new long[]{0x4000A56206600600L, 0x000000000000002CL});
    public static final BitSet FOLLOW_andExpr_in_orExpr850 =
            new BitSet(new long[]{0x0000008000000002L, 0x0000000000000010L});
    public static final BitSet FOLLOW_eqneExpr_in_andExpr884 =
            new BitSet(new long[]{0x0200000010000002L});
    public static final BitSet FOLLOW_set_in_andExpr889 =
            new BitSet(new long[]{0x4000A56206600600L, 0x000000000000002CL});
    public static final BitSet FOLLOW_eqneExpr_in_andExpr899 =
            new BitSet(new long[]{0x0200000010000002L});
    public static final BitSet FOLLOW_ltgtExpr_in_eqneExpr928 =
            new BitSet(new long[]{0x0000000008020012L});
    public static final BitSet FOLLOW_eqneOp_in_eqneExpr933 =
            new BitSet(new long[]{0x4000A56206600600L, 0x000000000000002CL});
    public static final BitSet FOLLOW_ltgtExpr_in_eqneExpr937 =
            new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_calcExpr_in_ltgtExpr958 =
            new BitSet(new long[]{0x0000000008080002L});
    public static final BitSet FOLLOW_ltgtOp_in_ltgtExpr963 =
            new BitSet(new long[]{0x4000A56206600600L, 0x000000000000002CL});
    public static final BitSet FOLLOW_calcExpr_in_ltgtExpr967 =
            new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_multExpr_in_calcExpr994 =
            new BitSet(new long[]{0x0000240000000002L});
    public static final BitSet FOLLOW_plusMinus_in_calcExpr1001 =
            new BitSet(new long[]{0x4000A56206600600L, 0x000000000000002CL});
    public static final BitSet FOLLOW_multExpr_in_calcExpr1005 =
            new BitSet(new long[]{0x0000240000000002L});
    public static final BitSet FOLLOW_signedExpr_in_multExpr1040 =
            new BitSet(new long[]{0x0040080000001002L});
    public static final BitSet FOLLOW_multDiv_in_multExpr1047 =
            new BitSet(new long[]{0x4000A56206600600L, 0x000000000000002CL});
    public static final BitSet FOLLOW_signedExpr_in_multExpr1051 =
            new BitSet(new long[]{0x0040080000001002L});
    public static final BitSet FOLLOW_posNeg_in_signedExpr1081 =
            new BitSet(new long[]{0x4000816206600600L, 0x000000000000002CL});
    public static final BitSet FOLLOW_notExpr_in_signedExpr1087 =
            new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_notOp_in_notExpr1112 =
            new BitSet(new long[]{0x4000814206600600L, 0x0000000000000028L});
    public static final BitSet FOLLOW_atomExpr_in_notExpr1118 =
            new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_nullLiteral_in_atomExpr1139 =
            new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_boolLiteral_in_atomExpr1151 =
            new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_stringLiteral_in_atomExpr1163 =
            new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_integerLiteral_in_atomExpr1176 =
            new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_longLiteral_in_atomExpr1189 =
            new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_decimalLiteral_in_atomExpr1202 =
            new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_idSeq_in_atomExpr1215 =
            new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_LPAREN_in_atomExpr1228 =
            new BitSet(new long[]{0x7400A57BA6600600L, 0x000000000000002FL});
    public static final BitSet FOLLOW_expr_in_atomExpr1232 =
            new BitSet(new long[]{0x0004000000000000L});
    public static final BitSet FOLLOW_RPAREN_in_atomExpr1234 =
            new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_id_in_idSeq1261 =
            new BitSet(new long[]{0x0000000000002002L});
    public static final BitSet FOLLOW_DOT_in_idSeq1266 =
            new BitSet(new long[]{0x0000000000200000L});
    public static final BitSet FOLLOW_id_in_idSeq1270 =
            new BitSet(new long[]{0x0000000000002002L});
    public static final BitSet FOLLOW_set_in_nullLiteral1300 =
            new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_set_in_boolLiteral1325 =
            new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_set_in_boolLiteral1341 =
            new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_QSTRING_in_stringLiteral1369 =
            new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_INT_in_integerLiteral1393 =
            new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_LONG_in_longLiteral1418 =
            new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_DECIMAL1_in_decimalLiteral1440 =
            new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_DECIMAL2_in_decimalLiteral1453 =
            new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_ID_in_id1474 =
            new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_GT_in_ltgtOp1496 =
            new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_GT_in_ltgtOp1509 =
            new BitSet(new long[]{0x0000000000020000L});
    public static final BitSet FOLLOW_EQ_in_ltgtOp1511 =
            new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_LT_in_ltgtOp1523 =
            new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_LT_in_ltgtOp1536 =
            new BitSet(new long[]{0x0000000000020000L});
    public static final BitSet FOLLOW_EQ_in_ltgtOp1538 =
            new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_EQ_in_eqneOp1561 =
            new BitSet(new long[]{0x0000000000020002L});
    public static final BitSet FOLLOW_EQ_in_eqneOp1563 =
            new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_LT_in_eqneOp1576 =
            new BitSet(new long[]{0x0000000000080000L});
    public static final BitSet FOLLOW_GT_in_eqneOp1578 =
            new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_BANG_in_eqneOp1582 =
            new BitSet(new long[]{0x0000000000020000L});
    public static final BitSet FOLLOW_EQ_in_eqneOp1584 =
            new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_PLUS_in_plusMinus1607 =
            new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_MINUS_in_plusMinus1619 =
            new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_PLUS_in_posNeg1640 =
            new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_MINUS_in_posNeg1652 =
            new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_STAR_in_multDiv1673 =
            new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_DIV_in_multDiv1685 =
            new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_MOD_in_multDiv1697 =
            new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_set_in_notOp1717 =
            new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_set_in_matchOp1741 =
            new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_L_BEGINS_in_matchOp1758 =
            new BitSet(new long[]{0x0000020000000000L});
    public static final BitSet FOLLOW_L_WITH_in_matchOp1760 =
            new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_U_BEGINS_in_matchOp1764 =
            new BitSet(new long[]{0x0000000000000000L, 0x0000000000000040L});
    public static final BitSet FOLLOW_U_WITH_in_matchOp1766 =
            new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_L_ENDS_in_matchOp1776 =
            new BitSet(new long[]{0x0000020000000000L});
    public static final BitSet FOLLOW_L_WITH_in_matchOp1778 =
            new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_U_ENDS_in_matchOp1782 =
            new BitSet(new long[]{0x0000000000000000L, 0x0000000000000040L});
    public static final BitSet FOLLOW_U_WITH_in_matchOp1784 =
            new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_set_in_matchOp1793 =
            new BitSet(new long[]{0x0000000000000002L});

}
