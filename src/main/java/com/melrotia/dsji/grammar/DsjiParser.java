/*
 * Turns a token stream into a tree of statement and expression nodes by recursive descent, with
 * one method per grammar rule, choosing between alternatives by peeking up to four tokens ahead
 * with input.LA. Statements enter at statement, statementEOF or stmtExpr and pass down through
 * stmt, stmtBlock and singleStmt into expressions. Expression methods nest from loosest to
 * tightest binding: ternary, or, and, equality, instanceof, relational, additive, multiplicative,
 * sign, not, decrement, increment, dereference, cast, then computedExpr and atomExpr. Each method
 * returns the node it built, so results flow back up to be wrapped by callers. All methods share
 * the ANTLR input stream and RecognizerSharedState, and every sub-rule call is bracketed by
 * pushFollow and state._fsp-- to keep the follow-set stack balanced.
 */
package com.melrotia.dsji.grammar;

import com.google.common.collect.Lists;
import com.melrotia.dsji.grammar.calculation.DelegateCalculation;
import com.melrotia.dsji.grammar.compare.BooleanCompare;
import com.melrotia.dsji.grammar.compare.DelegateCompare;
import com.melrotia.dsji.grammar.expr.ArrayCreateExpr;
import com.melrotia.dsji.grammar.expr.ArrayCreateWithElementsExpr;
import com.melrotia.dsji.grammar.expr.AssignmentExpr;
import com.melrotia.dsji.grammar.expr.BreakExpr;
import com.melrotia.dsji.grammar.expr.CastExpr;
import com.melrotia.dsji.grammar.expr.ComputedExpr;
import com.melrotia.dsji.grammar.expr.ConstructorExpr;
import com.melrotia.dsji.grammar.expr.ContinueExpr;
import com.melrotia.dsji.grammar.expr.DerefExpr;
import com.melrotia.dsji.grammar.expr.ForEachExpr;
import com.melrotia.dsji.grammar.expr.ForExpr;
import com.melrotia.dsji.grammar.expr.GenericExpr;
import com.melrotia.dsji.grammar.expr.IfExpr;
import com.melrotia.dsji.grammar.expr.IncDecExpr;
import com.melrotia.dsji.grammar.expr.InstanceOfExpr;
import com.melrotia.dsji.grammar.expr.LambdaBody;
import com.melrotia.dsji.grammar.expr.LambdaExpr;
import com.melrotia.dsji.grammar.expr.LambdaInvoke;
import com.melrotia.dsji.grammar.expr.MethodPointer;
import com.melrotia.dsji.grammar.expr.NamedReference;
import com.melrotia.dsji.grammar.expr.NotExpr;
import com.melrotia.dsji.grammar.expr.ParenExpr;
import com.melrotia.dsji.grammar.expr.ReturnExpr;
import com.melrotia.dsji.grammar.expr.SingleStatement;
import com.melrotia.dsji.grammar.expr.StatementList;
import com.melrotia.dsji.grammar.expr.TernaryExpr;
import com.melrotia.dsji.grammar.literal.BooleanLiteral;
import com.melrotia.dsji.grammar.literal.CharacterLiteral;
import com.melrotia.dsji.grammar.literal.DoubleLiteral;
import com.melrotia.dsji.grammar.literal.IntegerLiteral;
import com.melrotia.dsji.grammar.literal.LongLiteral;
import com.melrotia.dsji.grammar.literal.NullLiteral;
import com.melrotia.dsji.grammar.literal.StringLiteral;
import com.melrotia.dsji.grammar.reference.ArrayIndexReference;
import com.melrotia.dsji.grammar.reference.AttributeReference;
import com.melrotia.dsji.grammar.reference.ComputedReference;
import com.melrotia.dsji.grammar.reference.MethodReference;
import com.melrotia.polydsl.grammar.DslLexerRecognitionException;
import com.melrotia.polydsl.grammar.DslStatement;
import com.melrotia.polydsl.grammar.GenericDslParser;
import com.melrotia.polydsl.stmt.EmptyStatement;

import java.util.List;

import org.antlr.runtime.BitSet;
import org.antlr.runtime.EarlyExitException;
import org.antlr.runtime.MismatchedSetException;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;
import org.antlr.runtime.Token;
import org.antlr.runtime.TokenStream;

/**
 * Recursive-descent parser for the expression and statement language, built on GenericDslParser.
 * Rule methods call each other top-down, and each hands back an AST node from the expr, literal,
 * reference, compare or calculation packages. The token type constants and tokenNames below must
 * stay aligned with the lexer that feeds this parser.
 */
public class DsjiParser
    extends GenericDslParser
{
  /**
   * Display names indexed by token type. The first four slots are the entries ANTLR reserves, so
   * AND, whose type is 4, sits at index 4; every other name must keep the same index as its
   * constant below, or error messages name the wrong token.
   */
  public static final String[] tokenNames = new String[] {
      "<invalid>",
      "<EOR>",
      "<DOWN>",
      "<UP>",
      "AND",
      "AT",
      "BANG",
      "BREAK",
      "CHAR",
      "CHARACTER",
      "COLON",
      "COMMA",
      "COMMENT",
      "CONTINUE",
      "DEC",
      "DECIMAL1",
      "DECIMAL2",
      "DIGIT",
      "DIV",
      "DIVEQ",
      "DOT",
      "DQCHAR",
      "DQUOTE",
      "ELSE",
      "EOFTOKEN",
      "EQ",
      "ESC_SEQ",
      "FALSE",
      "FOR",
      "GT",
      "HASH",
      "HEX_DIGIT",
      "ID",
      "IF",
      "INC",
      "INSTANCEOF",
      "INT",
      "LBRACE",
      "LCURLY",
      "LONG",
      "LPAREN",
      "LT",
      "MINUS",
      "MINUSEQ",
      "MOD",
      "MULT",
      "MULTEQ",
      "NEW",
      "NULL",
      "OCTAL_ESC",
      "OR",
      "PLUS",
      "PLUSEQ",
      "QMARK",
      "QSTRING",
      "RBRACE",
      "RCURLY",
      "RETURN",
      "RPAREN",
      "SEMI",
      "SQCHAR",
      "SQUOTE",
      "TRUE",
      "UL",
      "UNICODE_ESC",
      "WS"
  };
  /**
   * ANTLR's end-of-input type, which LA returns once the stream is exhausted. stmtExpr accepts it,
   * as well as EOFTOKEN, as the end of input.
   */
  public static final int EOF = -1;
  /**
   * Token type constants that every lookahead switch and match call compares against; each value
   * is the index of its name in tokenNames.
   */
  public static final int AND = 4;
  public static final int AT = 5;
  public static final int BANG = 6;
  public static final int BREAK = 7;
  public static final int CHAR = 8;
  public static final int CHARACTER = 9;
  public static final int COLON = 10;
  public static final int COMMA = 11;
  public static final int COMMENT = 12;
  public static final int CONTINUE = 13;
  public static final int DEC = 14;
  public static final int DECIMAL1 = 15;
  public static final int DECIMAL2 = 16;
  public static final int DIGIT = 17;
  public static final int DIV = 18;
  public static final int DIVEQ = 19;
  public static final int DOT = 20;
  public static final int DQCHAR = 21;
  public static final int DQUOTE = 22;
  public static final int ELSE = 23;
  public static final int EOFTOKEN = 24;
  public static final int EQ = 25;
  public static final int ESC_SEQ = 26;
  public static final int FALSE = 27;
  public static final int FOR = 28;
  public static final int GT = 29;
  public static final int HASH = 30;
  public static final int HEX_DIGIT = 31;
  public static final int ID = 32;
  public static final int IF = 33;
  public static final int INC = 34;
  public static final int INSTANCEOF = 35;
  public static final int INT = 36;
  public static final int LBRACE = 37;
  public static final int LCURLY = 38;
  public static final int LONG = 39;
  public static final int LPAREN = 40;
  public static final int LT = 41;
  public static final int MINUS = 42;
  public static final int MINUSEQ = 43;
  public static final int MOD = 44;
  public static final int MULT = 45;
  public static final int MULTEQ = 46;
  public static final int NEW = 47;
  public static final int NULL = 48;
  public static final int OCTAL_ESC = 49;
  public static final int OR = 50;
  public static final int PLUS = 51;
  public static final int PLUSEQ = 52;
  public static final int QMARK = 53;
  public static final int QSTRING = 54;
  public static final int RBRACE = 55;
  public static final int RCURLY = 56;
  public static final int RETURN = 57;
  public static final int RPAREN = 58;
  public static final int SEMI = 59;
  public static final int SQCHAR = 60;
  public static final int SQUOTE = 61;
  public static final int TRUE = 62;
  public static final int UL = 63;
  public static final int UNICODE_ESC = 64;
  public static final int WS = 65;

  /**
   * Returns an empty array, so no other parser is consulted for rules; every rule is defined in
   * this class.
   */
  public GenericDslParser[] getDelegates() {
    return new GenericDslParser[] {
    };
  }

  /**
   * Starts with a fresh RecognizerSharedState, so error flags and the follow stack begin empty for
   * this parser alone.
   */
  public DsjiParser(final TokenStream input) {
    this(input, new RecognizerSharedState());
  }

    /**
     * Lets a caller pass in shared recognizer state, for example to parse with state kept from
     * another recognizer over the same stream.
     */
    public DsjiParser(final TokenStream input, final RecognizerSharedState state) {
    super(input, state);
  }


  /**
   * Feeds ANTLR's error message building, which turns token type numbers into names through this
   * array.
   */
  @Override
    public String[] getTokenNames() {
    return tokenNames;
  }

  /**
   * Returns the grammar path string through the standard recognizer API.
   */
  @Override
    public String getGrammarFileName() {
    return "com/melrotia/dsji/grammar/Dsji.g";
  }

  /**
   * ANTLR's recovery routines, including those that match runs on a mismatched token, call
   * reportError instead of printing. Rethrowing here as DslLexerRecognitionException, with the
   * original exception and its message, turns any reported error into a hard failure for the
   * caller.
   */
  @Override
    public void reportError(final RecognitionException e) {
    throw new DslLexerRecognitionException(e, e.getMessage());
  }



  // statementList : EOFTOKEN ;
  @Override
  public final List<DslStatement> statementList() throws RecognitionException {
    // Accepts nothing but an EOFTOKEN and yields null whether or not it matches; no statements are
    // gathered into a list.
    List<DslStatement> retval = null;


    try {

      {
        // The follow set is a single-entry table passed so ANTLR's mismatch handling knows what
        // may come next.
        match(input, EOFTOKEN, FOLLOW_EOFTOKEN_in_statementList560);
        // The result stays null even after a successful match.
        retval = null;

      }


    } // try

    catch (RecognitionException re) {
      handleRecognitionException(re);
    }
    finally {
      // Do nothing
    }
    return retval;
  }




  // statementEOF : s=stmtExpr EOFTOKEN ;
  @Override
  public final DslStatement statementEOF() throws RecognitionException {
    // Parses exactly one statement and then insists on EOFTOKEN, so trailing tokens after a
    // complete statement cause a recognition error instead of being ignored.
    DslStatement retval = null;

    DslStatement s =
        null;


    try {
      {
        // pushFollow records what may follow stmtExpr on the shared follow stack; the state._fsp--
        // after the call pops it again. The two must stay paired, or later recovery would consult
        // a wrong follow set.
        pushFollow(FOLLOW_stmtExpr_in_statementEOF578);
        s = stmtExpr();

        // Pops the follow set pushed before stmtExpr; from here on this rule's own token match is
        // the next step.
        state._fsp--;

        // Runs only after stmtExpr returns, so an empty stmtExpr (EmptyStatement) followed by
        // EOFTOKEN is a valid parse as well.
        match(input, EOFTOKEN, FOLLOW_EOFTOKEN_in_statementEOF580);
        retval = s;

      }


    } // try

    catch (RecognitionException re) {
      handleRecognitionException(re);
    }
    finally {
      // Do nothing
    }
    return retval;
  }




  // statement : s=stmtExpr ;
  @Override
  public final DslStatement statement() throws RecognitionException {
    // Same as statementEOF but with no end check: it parses one statement and leaves any later
    // tokens unread in the stream for the caller.
    DslStatement retval = null;

    DslStatement s =
        null;


    try {
      {
        // The follow set for this call holds only the end-of-rule marker, since statement itself
        // consumes nothing after stmtExpr.
        pushFollow(FOLLOW_stmtExpr_in_statement601);
        s = stmtExpr();

        state._fsp--;

        retval = s;

      }


    } // try

    catch (RecognitionException re) {
      handleRecognitionException(re);
    }
    finally {
      // Do nothing
    }
    return retval;
  }




  // stmtExpr : ( e=stmt -> new DsjiStatement($e) | -> new EmptyStatement() ) ;
  public final DslStatement stmtExpr() throws RecognitionException {
    // Wraps a parsed stmt in a DsjiStatement, or returns an EmptyStatement when input is already
    // at its end. Recognition failures go to the inherited handleRecognitionException; if that
    // returns normally, retval is still null.
    DslStatement retval = null;

    GenericExpr e =
        null;


    try {

      {
        // Alternative 2 (empty) is the default. The first case list holds every token that can
        // begin a stmt, so a token not listed here and not an end marker cannot start anything
        // valid.
        int alt1 = 2;
        switch (input.LA(1)) {
          case AT:
          case BANG:
          case BREAK:
          case CHARACTER:
          case CONTINUE:
          case DEC:
          case DECIMAL1:
          case DECIMAL2:
          case FALSE:
          case FOR:
          case HASH:
          case ID:
          case IF:
          case INC:
          case INT:
          case LCURLY:
          case LONG:
          case LPAREN:
          case MINUS:
          case NEW:
          case NULL:
          case PLUS:
          case QSTRING:
          case RETURN:
          case TRUE:
            alt1 = 1;
            break;
          // Both ANTLR's EOF (-1) and the lexer's own EOFTOKEN count as empty input; neither is
          // consumed, so statementEOF can still match EOFTOKEN afterwards.
          case EOF:
          case EOFTOKEN:
            alt1 = 2;
            break;
          default:
            // Any other token, such as RCURLY or SEMI at the very start, cannot begin a statement
            // and raises NoViableAltException for decision 1.
            final NoViableAltException nvae = new NoViableAltException("", 1, 0, input);

            throw nvae;
        } // switch

        switch (alt1) {
          case 1:
          {
            pushFollow(FOLLOW_stmt_in_stmtExpr623);
            e = stmt();

            state._fsp--;

            // Only a non-empty statement gets the DsjiStatement wrapper; the inner GenericExpr
            // tree is passed in as built by stmt.
            retval = new DsjiStatement(e);

          }
            break;
          case 2:
          {
            // Nothing is consumed here, so the caller's next token is still the end marker.
            retval = new EmptyStatement();

          }
            break;

        } // switch
      }

    } // try

    catch (RecognitionException re) {
      handleRecognitionException(re);
    }
    finally {
      // Do nothing
    }
    return retval;
  }



  // stmt : ( stmtBlock | ifStmt | forStmt );
  public final GenericExpr stmt() throws RecognitionException {
    // Chooses between a plain block, an if and a for by the first token alone, and returns the
    // chosen sub-rule's node unchanged.
    GenericExpr retval = null;


    GenericExpr e =
        null;

    GenericExpr ifs =
        null;

    GenericExpr fors =
        null;


    try {

      {
        // The first case list is the stmtExpr start set minus IF and FOR, so those two keywords
        // always go to their own rules and never reach stmtBlock.
        int alt2 = 3;
        switch (input.LA(1)) {
          case AT:
          case BANG:
          case BREAK:
          case CHARACTER:
          case CONTINUE:
          case DEC:
          case DECIMAL1:
          case DECIMAL2:
          case FALSE:
          case HASH:
          case ID:
          case INC:
          case INT:
          case LCURLY:
          case LONG:
          case LPAREN:
          case MINUS:
          case NEW:
          case NULL:
          case PLUS:
          case QSTRING:
          case RETURN:
          case TRUE:
            alt2 = 1;
            break;
          // IF and FOR are each enough on their own to choose the rule; forStmt does its own
          // deeper lookahead to pick between its two loop forms.
          case IF:
            alt2 = 2;
            break;
          case FOR:
            alt2 = 3;
            break;
          default:
            final NoViableAltException nvae = new NoViableAltException("", 2, 0, input);

            throw nvae;
        } // switch

        switch (alt2) {
          case 1:
          {
            pushFollow(FOLLOW_stmtBlock_in_stmt655);
            e = stmtBlock();

            state._fsp--;

            retval = e;

          }
            break;
          case 2:
          {
            pushFollow(FOLLOW_ifStmt_in_stmt668);
            ifs = ifStmt();

            state._fsp--;

            retval = ifs;

          }
            break;
          case 3:
          {
            pushFollow(FOLLOW_forStmt_in_stmt682);
            fors = forStmt();

            state._fsp--;

            retval = fors;

          }
            break;

        } // switch
      }

    } // try

    catch (RecognitionException re) {
      handleRecognitionException(re);
    }
    finally {
      // Do nothing
    }
    return retval;
  }



  // stmtBlock : (e=singleStmt (SEMI )+ -> new SingleStatement($e) | LCURLY sl=stmtList RCURLY (SEMI )* -> new StatementList($sl));
  public final GenericExpr stmtBlock() throws RecognitionException {
    // Parses either a single statement ended by one or more SEMI, giving a SingleStatement, or a
    // braced list (LCURLY ... RCURLY) followed by any number of SEMI, giving a StatementList. For
    // example, ID EQ INT SEMI SEMI is one SingleStatement holding an assignment, with both
    // semicolons consumed.
    GenericExpr retval = null;


    GenericExpr e =
        null;

    List<GenericExpr> sl =
        null;


    try {

      {
        // LCURLY is the only token that picks the braced form; the first list is singleStmt's
        // start set, so IF and FOR cannot start a stmtBlock and must be braced to appear in an if
        // or for body.
        int alt5 = 2;
        switch (input.LA(1)) {
          case AT:
          case BANG:
          case BREAK:
          case CHARACTER:
          case CONTINUE:
          case DEC:
          case DECIMAL1:
          case DECIMAL2:
          case FALSE:
          case HASH:
          case ID:
          case INC:
          case INT:
          case LONG:
          case LPAREN:
          case MINUS:
          case NEW:
          case NULL:
          case PLUS:
          case QSTRING:
          case RETURN:
          case TRUE:
            alt5 = 1;
            break;
          // A braced block is chosen on LCURLY alone; the SEMI after RCURLY is optional, unlike
          // the single statement form.
          case LCURLY:
            alt5 = 2;
            break;
          default:
            final NoViableAltException nvae = new NoViableAltException("", 5, 0, input);

            throw nvae;
        } // switch

        switch (alt5) {
          case 1:
          {
            pushFollow(FOLLOW_singleStmt_in_stmtBlock707);
            e = singleStmt();

            state._fsp--;

            // at least one SEMI must follow
            int cnt3 = 0;
            // Loop for one or more SEMI. cnt3 counts the matches so far, and the default branch
            // may leave only after at least one.
            loop3:
                do {
                  int alt3 = 2;
                  switch (input.LA(1)) {
                    case SEMI: {
                      alt3 = 1;
                    }
                      break;

                  } // switch

                  switch (alt3) {
                    case 1:
                    {
                      match(input, SEMI, FOLLOW_SEMI_in_stmtBlock709);
                    }
                      break;

                    default:
                      // With one or more SEMI already matched, a non-SEMI token ends the statement
                      // normally.
                      if (cnt3 >= 1) {
                        break loop3;
                      }
                      // Reached only when no SEMI follows the statement at all, for example ID EQ
                      // INT RCURLY, which raises EarlyExitException for decision 3.
                      final EarlyExitException eee = new EarlyExitException(3, input);
                      throw eee;
                  } // switch
                  cnt3++;
                } while(true);

            retval = new SingleStatement(e);

          }
            break;
          case 2:
          {
            // The braced list needs at least one statement, because stmtList always parses one
            // stmt first; LCURLY RCURLY with nothing between them fails there.
            match(input, LCURLY, FOLLOW_LCURLY_in_stmtBlock720);
            pushFollow(FOLLOW_stmtList_in_stmtBlock724);
            sl = stmtList();

            state._fsp--;

            match(input, RCURLY, FOLLOW_RCURLY_in_stmtBlock726);
            // Zero or more SEMI: unlike loop3 this has no counter, because a braced block is
            // complete without one.
            loop4:
                do {
                  int alt4 = 2;
                  switch (input.LA(1)) {
                    case SEMI: {
                      alt4 = 1;
                    }
                      break;

                  } // switch

                  switch (alt4) {
                    case 1:
                    {
                      match(input, SEMI, FOLLOW_SEMI_in_stmtBlock728);
                    }
                      break;

                    default:
                      break loop4;
                  } // switch
                } while(true);

            // The list goes in as built by stmtList, in source order.
            retval = new StatementList(sl);

          }
            break;

        } // switch
      }

    } // try

    catch (RecognitionException re) {
      handleRecognitionException(re);
    }
    finally {
      // Do nothing
    }
    return retval;
  }



  // singleStmt : (lhs=expr ( o=opEq e1=expr )? | RETURN (e=expr )? -> new ReturnExpr($e) | CONTINUE -> new ContinueExpr() | BREAK -> new BreakExpr());
  public final GenericExpr singleStmt() throws RecognitionException {
    // Parses one statement body without its terminator: an expression, an expression with an
    // assignment operator, RETURN with an optional value, CONTINUE or BREAK. Callers such as
    // stmtBlock, forStmt and the parenthesised form in atomExpr each decide what token must come
    // next.
    GenericExpr retval = null;


    GenericExpr lhs =
        null;

    DsjiOperator o =
        null;

    GenericExpr e1 =
        null;

    GenericExpr e =
        null;


    try {

      {
        // RETURN, CONTINUE and BREAK each pick their own form; every other listed token starts an
        // expression.
        int alt8 = 4;
        switch (input.LA(1)) {
          case AT:
          case BANG:
          case CHARACTER:
          case DEC:
          case DECIMAL1:
          case DECIMAL2:
          case FALSE:
          case HASH:
          case ID:
          case INC:
          case INT:
          case LONG:
          case LPAREN:
          case MINUS:
          case NEW:
          case NULL:
          case PLUS:
          case QSTRING:
          case TRUE:
            alt8 = 1;
            break;
          case RETURN:
            alt8 = 2;
            break;
          case CONTINUE:
            alt8 = 3;
            break;
          case BREAK:
            alt8 = 4;
            break;
          default:
            final NoViableAltException nvae = new NoViableAltException("", 8, 0, input);

            throw nvae;
        } // switch

        switch (alt8) {
          case 1:
          {
            pushFollow(FOLLOW_expr_in_singleStmt749);
            lhs = expr();

            state._fsp--;

            // An assignment is taken only when the expression is directly followed by EQ, PLUSEQ,
            // MINUSEQ, MULTEQ or DIVEQ; otherwise the expression stands alone.
            int alt6 = 2;
            switch (input.LA(1)) {
              case DIVEQ:
              case EQ:
              case MINUSEQ:
              case MULTEQ:
              case PLUSEQ:
                alt6 = 1;
                break;
            } // switch

            switch (alt6) {
              case 1:
              {
                pushFollow(FOLLOW_opEq_in_singleStmt754);
                o = opEq();

                state._fsp--;

                pushFollow(FOLLOW_expr_in_singleStmt759);
                e1 = expr();

                state._fsp--;

              }
                break;

            } // switch

            // o is set only when an assignment operator was parsed, so null means a bare
            // expression. For example, ID PLUSEQ INT calls AssignmentExpr.create(id, PLUSEQ,
            // literal), while ID INC returns the increment node as is.
            retval = o == null
                     ? lhs
                     : AssignmentExpr.create(lhs, o, e1);

          }
            break;
          case 2:
          {
            match(input, RETURN, FOLLOW_RETURN_in_singleStmt771);
            // The value after RETURN is optional; its start set is the expression start set, so
            // RETURN SEMI leaves e null.
            int alt7 = 2;
            switch (input.LA(1)) {
              case AT:
              case BANG:
              case CHARACTER:
              case DEC:
              case DECIMAL1:
              case DECIMAL2:
              case FALSE:
              case HASH:
              case ID:
              case INC:
              case INT:
              case LONG:
              case LPAREN:
              case MINUS:
              case NEW:
              case NULL:
              case PLUS:
              case QSTRING:
              case TRUE:
                alt7 = 1;
                break;
            } // switch

            switch (alt7) {
              case 1:
              {
                pushFollow(FOLLOW_expr_in_singleStmt775);
                e = expr();

                state._fsp--;

              }
                break;

            } // switch

            // A bare RETURN produces ReturnExpr(null), so the node must accept a missing value.
            retval = new ReturnExpr(e);

          }
            break;
          case 3:
          {
            match(input, CONTINUE, FOLLOW_CONTINUE_in_singleStmt786);
            retval = new ContinueExpr();

          }
            break;
          case 4:
          {
            match(input, BREAK, FOLLOW_BREAK_in_singleStmt798);
            retval = new BreakExpr();

          }
            break;

        } // switch
      }

    } // try

    catch (RecognitionException re) {
      handleRecognitionException(re);
    }
    finally {
      // Do nothing
    }
    return retval;
  }



  // stmtList : e1=stmt ( e2=stmt )* ;
  public final List<GenericExpr> stmtList() throws RecognitionException {
    // Collects one or more statements in source order until a token that cannot start a stmt,
    // normally RCURLY, is seen.
    List<GenericExpr> retval = null;


    GenericExpr e1 =
        null;

    GenericExpr e2 =
        null;


    // The list is created before the try, so if handleRecognitionException returns after a
    // failure, the caller still gets the statements parsed so far rather than null.
    retval = Lists.newArrayList();
    try {

      {
        pushFollow(FOLLOW_stmt_in_stmtList827);
        e1 = stmt();

        state._fsp--;

        retval.add(e1);

        // The lookahead set is exactly the stmtExpr start set; the loop leaves on any other token
        // without consuming it, leaving RCURLY for the caller to match.
        loop9:
            do {
              int alt9 = 2;
              switch (input.LA(1)) {
                case AT:
                case BANG:
                case BREAK:
                case CHARACTER:
                case CONTINUE:
                case DEC:
                case DECIMAL1:
                case DECIMAL2:
                case FALSE:
                case FOR:
                case HASH:
                case ID:
                case IF:
                case INC:
                case INT:
                case LCURLY:
                case LONG:
                case LPAREN:
                case MINUS:
                case NEW:
                case NULL:
                case PLUS:
                case QSTRING:
                case RETURN:
                case TRUE:
                  alt9 = 1;
                  break;

              } // switch

              switch (alt9) {
                case 1:
                {
                  pushFollow(FOLLOW_stmt_in_stmtList835);
                  e2 = stmt();

                  state._fsp--;

                  // Each statement is appended as soon as it is parsed, so element order is source
                  // order.
                  retval.add(e2);

                }
                  break;

                default:
                  break loop9;
              } // switch
            } while(true);

      }

    } // try

    catch (RecognitionException re) {
      handleRecognitionException(re);
    }
    finally {
      // Do nothing
    }
    return retval;
  }



  // ifStmt : IF LPAREN b=expr RPAREN t=stmtBlock (ELSE f=elseBlock )? -> new IfExpr($b, $t, $f) ;
  public final GenericExpr ifStmt() throws RecognitionException {
    // Builds IfExpr(condition, then, else), where else stays null when no ELSE follows. The
    // condition must be enclosed in LPAREN and RPAREN and is a full expr, so a ternary is allowed
    // there.
    GenericExpr retval = null;


    GenericExpr b =
        null;

    GenericExpr t =
        null;

    GenericExpr f =
        null;


    try {

      {
        match(input, IF, FOLLOW_IF_in_ifStmt854);
        match(input, LPAREN, FOLLOW_LPAREN_in_ifStmt856);
        pushFollow(FOLLOW_expr_in_ifStmt860);
        b = expr();

        state._fsp--;

        match(input, RPAREN, FOLLOW_RPAREN_in_ifStmt862);
        // The then-branch is a stmtBlock, which cannot begin with IF or FOR, so a nested if or
        // loop must be braced. This also means an ELSE can only belong to the nearest if.
        pushFollow(FOLLOW_stmtBlock_in_ifStmt866);
        t = stmtBlock();

        state._fsp--;

        // ELSE is optional and is taken whenever it is the next token.
        int alt10 = 2;
        switch (input.LA(1)) {
          case ELSE: {
            alt10 = 1;
          }
            break;
        } // switch

        switch (alt10) {
          case 1:
          {
            match(input, ELSE, FOLLOW_ELSE_in_ifStmt869);
            pushFollow(FOLLOW_elseBlock_in_ifStmt873);
            f = elseBlock();

            state._fsp--;

          }
            break;

        } // switch

        // f is null when no ELSE was present; for an else-if chain it holds the nested IfExpr.
        retval = new IfExpr(b, t, f);

      }

    } // try

    catch (RecognitionException re) {
      handleRecognitionException(re);
    }
    finally {
      // Do nothing
    }
    return retval;
  }



  // elseBlock : (sb=stmtBlock -> $sb | is=ifStmt -> $is) ;
  public final GenericExpr elseBlock() throws RecognitionException {
    // Else branch: either a block, or another ifStmt so that else-if chains nest as IfExpr inside
    // the else slot.
    GenericExpr retval = null;


    GenericExpr sb =
        null;

    GenericExpr is =
        null;


    try {

      {
        // Unlike stmtBlock's own check, IF is accepted here as the start of a chained if. FOR is
        // in neither list, so an else branch that is a loop must be braced.
        int alt11 = 2;
        switch (input.LA(1)) {
          case AT:
          case BANG:
          case BREAK:
          case CHARACTER:
          case CONTINUE:
          case DEC:
          case DECIMAL1:
          case DECIMAL2:
          case FALSE:
          case HASH:
          case ID:
          case INC:
          case INT:
          case LCURLY:
          case LONG:
          case LPAREN:
          case MINUS:
          case NEW:
          case NULL:
          case PLUS:
          case QSTRING:
          case RETURN:
          case TRUE:
            alt11 = 1;
            break;
          case IF:
            alt11 = 2;
            break;
          default:
            final NoViableAltException nvae = new NoViableAltException("", 11, 0, input);

            throw nvae;
        } // switch

        switch (alt11) {
          case 1:
          {
            pushFollow(FOLLOW_stmtBlock_in_elseBlock902);
            sb = stmtBlock();

            state._fsp--;

            retval = sb;

          }
            break;
          case 2:
          {
            pushFollow(FOLLOW_ifStmt_in_elseBlock915);
            is = ifStmt();

            state._fsp--;

            retval = is;

          }
            break;

        } // switch
      }

    } // try

    catch (RecognitionException re) {
      handleRecognitionException(re);
    }
    finally {
      // Do nothing
    }
    return retval;
  }



  // forStmt : FOR LPAREN e1=singleStmt SEMI e2=expr SEMI e3=expr RPAREN sb=stmtBlock -> new ForExpr($e1, $e2, $e3, $sb) | FOR LPAREN i=id COLON e2=expr RPAREN sb=stmtBlock -> new ForEachExpr($i, $e2, $sb) ;
  public final GenericExpr forStmt() throws RecognitionException {
    // Parses both loop forms, which share the FOR LPAREN prefix: a three-part loop giving
    // ForExpr(init, condition, update, body), and a for-each giving ForEachExpr(name, source,
    // body). The choice is made by looking up to four tokens ahead before anything is consumed.
    GenericExpr retval = null;


    GenericExpr e1 =
        null;

    GenericExpr e2 =
        null;

    GenericExpr e3 =
        null;

    GenericExpr sb =
        null;

    String i =
        null;


    try {

      {
        // Decision tree: LA(1) must be FOR and LA(2) LPAREN. If LA(3) is not ID, it is the
        // three-part loop. If LA(3) is ID, LA(4) decides: COLON means for-each, and any token that
        // can follow an identifier in an expression or assignment means three-part. For example,
        // FOR LPAREN ID COLON picks for-each, while FOR LPAREN ID EQ picks the three-part form.
        int alt12 = 2;

        switch (input.LA(1)) {
          case FOR:
            switch (input.LA(2)) {
              case LPAREN:
                // These are the tokens other than ID that can begin the init singleStmt, so any of
                // them rules out a for-each header.
                switch (input.LA(3)) {
                  case AT:
                  case BANG:
                  case BREAK:
                  case CHARACTER:
                  case CONTINUE:
                  case DEC:
                  case DECIMAL1:
                  case DECIMAL2:
                  case FALSE:
                  case HASH:
                  case INC:
                  case INT:
                  case LONG:
                  case LPAREN:
                  case MINUS:
                  case NEW:
                  case NULL:
                  case PLUS:
                  case QSTRING:
                  case RETURN:
                  case TRUE:
                    alt12 = 1;
                    break;
                  // An identifier right after LPAREN is ambiguous, since it can be the for-each
                  // variable or the start of the init expression, so the fourth token decides.
                  case ID:
                    switch (input.LA(4)) {
                      case COLON:
                        alt12 = 2;
                        break;
                      case AND:
                      case BANG:
                      case DEC:
                      case DIV:
                      case DIVEQ:
                      case DOT:
                      case EQ:
                      case GT:
                      case INC:
                      case INSTANCEOF:
                      case LBRACE:
                      case LPAREN:
                      case LT:
                      case MINUS:
                      case MINUSEQ:
                      case MOD:
                      case MULT:
                      case MULTEQ:
                      case OR:
                      case PLUS:
                      case PLUSEQ:
                      case QMARK:
                      case SEMI:
                        alt12 = 1;
                        break;
                      // A token that is neither COLON nor an expression continuation, for example
                      // RPAREN in FOR LPAREN ID RPAREN, matches no loop header and raises
                      // NoViableAltException.
                      default:
                        final NoViableAltException nvae =
                            new NoViableAltException("", 12, 4, input);

                        throw nvae;
                    } // switch
                    break;
                  default:
                    final NoViableAltException nvae =
                        new NoViableAltException("", 12, 2, input);

                    throw nvae;
                } // switch
                break;
              default:
                final NoViableAltException nvae = new NoViableAltException("", 12, 1, input);

                throw nvae;
            } // switch
            break;
          default:
            final NoViableAltException nvae = new NoViableAltException("", 12, 0, input);

            throw nvae;
        } // switch

        switch (alt12) {
          case 1:
          {
            match(input, FOR, FOLLOW_FOR_in_forStmt937);
            match(input, LPAREN, FOLLOW_LPAREN_in_forStmt939);
            pushFollow(FOLLOW_singleStmt_in_forStmt943);
            // The init part is a singleStmt, so assignments such as ID EQ INT are allowed here.
            e1 = singleStmt();

            state._fsp--;

            match(input, SEMI, FOLLOW_SEMI_in_forStmt945);
            pushFollow(FOLLOW_expr_in_forStmt949);
            e2 = expr();

            state._fsp--;

            match(input, SEMI, FOLLOW_SEMI_in_forStmt951);
            // The update part is a plain expr, so increment forms such as ID INC fit, but
            // assignment operators do not: after ID, an EQ leaves the following RPAREN match to
            // fail.
            pushFollow(FOLLOW_expr_in_forStmt955);
            e3 = expr();

            state._fsp--;

            match(input, RPAREN, FOLLOW_RPAREN_in_forStmt957);
            pushFollow(FOLLOW_stmtBlock_in_forStmt961);
            sb = stmtBlock();

            state._fsp--;

            retval = new ForExpr(e1, e2, e3, sb);

          }
            break;
          case 2:
          {
            // For-each form: the loop variable is a bare identifier, with no type, followed by
            // COLON and the source expression.
            match(input, FOR, FOLLOW_FOR_in_forStmt976);
            match(input, LPAREN, FOLLOW_LPAREN_in_forStmt978);
            pushFollow(FOLLOW_id_in_forStmt982);
            i = id();

            state._fsp--;

            match(input, COLON, FOLLOW_COLON_in_forStmt984);
            pushFollow(FOLLOW_expr_in_forStmt988);
            e2 = expr();

            state._fsp--;

            match(input, RPAREN, FOLLOW_RPAREN_in_forStmt990);
            pushFollow(FOLLOW_stmtBlock_in_forStmt994);
            sb = stmtBlock();

            state._fsp--;

            // i is the identifier text, e2 the expression after COLON, and sb the body block.
            retval = new ForEachExpr(i, e2, sb);

          }
            break;

        } // switch
      }

    } // try

    catch (RecognitionException re) {
      handleRecognitionException(re);
    }
    finally {
      // Do nothing
    }
    return retval;
  }



  // exprList : e1=expr ( COMMA e2=expr )* ;
  public final List<GenericExpr> exprList() throws RecognitionException {
    // Parses one or more comma-separated expressions into a list in source order; callers make the
    // list optional themselves and then pass null, not an empty list, when there are no arguments.
    List<GenericExpr> retval = null;


    GenericExpr e1 =
        null;

    GenericExpr e2 =
        null;


    // Created before the try, so the list holds every argument parsed up to a failure if
    // handleRecognitionException returns.
    retval = Lists.newArrayList();
    try {

      {
        pushFollow(FOLLOW_expr_in_exprList1026);
        e1 = expr();

        state._fsp--;

        retval.add(e1);

        loop13:
            do {
              int alt13 = 2;
              switch (input.LA(1)) {
                case COMMA: {
                  alt13 = 1;
                }
                  break;

              } // switch

              switch (alt13) {
                case 1:
                {
                  match(input, COMMA, FOLLOW_COMMA_in_exprList1031);
                  pushFollow(FOLLOW_expr_in_exprList1035);
                  e2 = expr();

                  state._fsp--;

                  retval.add(e2);

                }
                  break;

                default:
                  break loop13;
              } // switch
            } while(true);

      }

    } // try

    catch (RecognitionException re) {
      handleRecognitionException(re);
    }
    finally {
      // Do nothing
    }
    return retval;
  }



  // expr : b=orExpr ( QMARK t=orExpr COLON f=orExpr )? -> { t == null }? $b -> new TernaryExpr($b, $t, $f) ;
  public final GenericExpr expr() throws RecognitionException {
    // Parses a condition optionally followed by QMARK, a true branch, COLON and a false branch.
    // The three parts are orExpr, not expr, so a nested ternary in any part needs parentheses.
    GenericExpr retval = null;


    GenericExpr b =
        null;

    GenericExpr t =
        null;

    GenericExpr f =
        null;


    try {

      {
        pushFollow(FOLLOW_orExpr_in_expr1056);
        b = orExpr();

        state._fsp--;

        // Only QMARK right after the condition starts the ternary form; without it the condition
        // is returned unwrapped.
        int alt14 = 2;
        switch (input.LA(1)) {
          case QMARK: {
            alt14 = 1;
          }
            break;
        } // switch

        switch (alt14) {
          case 1:
          {
            match(input, QMARK, FOLLOW_QMARK_in_expr1059);
            pushFollow(FOLLOW_orExpr_in_expr1063);
            t = orExpr();

            state._fsp--;

            match(input, COLON, FOLLOW_COLON_in_expr1065);
            pushFollow(FOLLOW_orExpr_in_expr1069);
            f = orExpr();

            state._fsp--;

          }
            break;

        } // switch

        // t is set only when the QMARK branch ran, so null means no ternary. For example, ID QMARK
        // INT COLON INT gives TernaryExpr(id, 1st literal, 2nd literal).
        retval = t == null
                 ? b
                 : new TernaryExpr(b, t, f);

      }

    } // try

    catch (RecognitionException re) {
      handleRecognitionException(re);
    }
    finally {
      // Do nothing
    }
    return retval;
  }



  // orExpr : e1=andExpr ( OR e2=andExpr )* ;
  public final GenericExpr orExpr() throws RecognitionException {
    // Collects OR-separated andExpr operands and hands them to
    // BooleanCompare.getLeftAssocBooleanCompare. Operands and operators sit in parallel lists,
    // where exprList always holds one more element than opList.
    GenericExpr retval = null;


    GenericExpr e1 =
        null;

    GenericExpr e2 =
        null;


    // Both lists are filled in source order; with a single operand opList stays empty and the
    // factory receives a one-element exprList.
    List<GenericExpr> exprList =
        Lists.newArrayList();
    List<DsjiOperator> opList =
        Lists.newArrayList();
    try {

      {
        pushFollow(FOLLOW_andExpr_in_orExpr1093);
        e1 = andExpr();

        state._fsp--;

        exprList.add(e1);

        loop15:
            do {
              int alt15 = 2;
              switch (input.LA(1)) {
                case OR: {
                  alt15 = 1;
                }
                  break;

              } // switch

              switch (alt15) {
                case 1:
                {
                  match(input, OR, FOLLOW_OR_in_orExpr1098);
                  pushFollow(FOLLOW_andExpr_in_orExpr1102);
                  e2 = andExpr();

                  state._fsp--;

                  // The operator is added before its right operand, so opList[k] always joins
                  // exprList[k] and exprList[k+1]. For example, A OR B OR C gives exprList [A, B,
                  // C] and opList [OR, OR].
                  opList.add(DsjiOperator.OR);
                  exprList.add(e2);

                }
                  break;

                default:
                  break loop15;
              } // switch
            } while(true);

        // Grouping is left to the factory; this method only guarantees the operand and operator
        // order.
        retval = BooleanCompare
            .getLeftAssocBooleanCompare(exprList,
                                        opList);

      }

    } // try

    catch (RecognitionException re) {
      handleRecognitionException(re);
    }
    finally {
      // Do nothing
    }
    return retval;
  }



  // andExpr : e1=eqneExpr ( AND e2=eqneExpr )* ;
  public final GenericExpr andExpr() throws RecognitionException {
    // Same list-gathering scheme as orExpr, one level tighter, with AND between eqneExpr operands;
    // so A OR B AND C gathers B AND C here before orExpr sees it.
    GenericExpr retval = null;


    GenericExpr e1 =
        null;

    GenericExpr e2 =
        null;


    List<GenericExpr> exprList =
        Lists.newArrayList();
    List<DsjiOperator> opList =
        Lists.newArrayList();
    try {

      {
        pushFollow(FOLLOW_eqneExpr_in_andExpr1136);
        e1 = eqneExpr();

        state._fsp--;

        exprList.add(e1);

        loop16:
            do {
              int alt16 = 2;
              switch (input.LA(1)) {
                case AND: {
                  alt16 = 1;
                }
                  break;

              } // switch

              switch (alt16) {
                case 1:
                {
                  match(input, AND, FOLLOW_AND_in_andExpr1141);
                  pushFollow(FOLLOW_eqneExpr_in_andExpr1145);
                  e2 = eqneExpr();

                  state._fsp--;

                  opList.add(DsjiOperator.AND);
                  exprList.add(e2);

                }
                  break;

                default:
                  break loop16;
              } // switch
            } while(true);

        // As in orExpr, exprList is one longer than opList and both are in source order.
        retval = BooleanCompare
            .getLeftAssocBooleanCompare(exprList,
                                        opList);

      }

    } // try

    catch (RecognitionException re) {
      handleRecognitionException(re);
    }
    finally {
      // Do nothing
    }
    return retval;
  }



  // eqneExpr : v1=instOfExpr ( o=eqneOp v2=instOfExpr )? ;
  public final GenericExpr eqneExpr() throws RecognitionException {
    // Parses at most one equality comparison: v1, optionally followed by an equality operator and
    // v2. The result is v1 alone, or a DelegateCompare of v1, the operator and v2. The operator is
    // never repeated at this level.
    GenericExpr retval = null;


    GenericExpr v1 =
        null;

    DsjiOperator o =
        null;

    GenericExpr v2 =
        null;


    try {

      {
        pushFollow(FOLLOW_instOfExpr_in_eqneExpr1174);
        v1 = instOfExpr();

        state._fsp--;

        // EQ counts only when LA(2) is also EQ, so EQ EQ is a comparison while a single EQ is left
        // for singleStmt to take as assignment. LT and BANG are taken here because the not-equal
        // operator is spelled LT GT or BANG EQ.
        int alt17 = 2;
        switch (input.LA(1)) {
          case EQ:
            switch (input.LA(2)) {
              case EQ:
                alt17 = 1;
                break;
            } // switch
            break;
          // ltgtExpr has already consumed any LT that starts a relational comparison, so an LT
          // still present here belongs to the LT GT not-equal form.
          case BANG:
          case LT:
            alt17 = 1;
            break;
        } // switch

        switch (alt17) {
          case 1:
          {
            pushFollow(FOLLOW_eqneOp_in_eqneExpr1179);
            o = eqneOp();

            state._fsp--;

            pushFollow(FOLLOW_instOfExpr_in_eqneExpr1183);
            v2 = instOfExpr();

            state._fsp--;

          }
            break;

        } // switch

        // For example, ID BANG EQ INT gives DelegateCompare(id, NOTEQ, literal), and ID LT GT INT
        // gives the same operator.
        retval = o == null
                 ? v1
                 : new DelegateCompare(v1, o, v2);

      }

    } // try

    catch (RecognitionException re) {
      handleRecognitionException(re);
    }
    finally {
      // Do nothing
    }
    return retval;
  }



  // instOfExpr : v1=ltgtExpr ( INSTANCEOF i=id )? ;
  public final GenericExpr instOfExpr() throws RecognitionException {
    // Adds an optional INSTANCEOF check against a type name, giving InstanceOfExpr(value, name).
    // The right side is a bare identifier, not an expression.
    GenericExpr retval = null;


    GenericExpr v1 =
        null;

    String i =
        null;


    try {

      {
        pushFollow(FOLLOW_ltgtExpr_in_instOfExpr1203);
        v1 = ltgtExpr();

        state._fsp--;

        int alt18 = 2;
        switch (input.LA(1)) {
          case INSTANCEOF: {
            alt18 = 1;
          }
            break;
        } // switch

        switch (alt18) {
          case 1:
          {
            match(input, INSTANCEOF, FOLLOW_INSTANCEOF_in_instOfExpr1206);
            pushFollow(FOLLOW_id_in_instOfExpr1210);
            i = id();

            state._fsp--;

          }
            break;

        } // switch

        // i is non-null only when INSTANCEOF was matched, so it doubles as the flag for whether to
        // wrap.
        retval = i == null
                 ? v1
                 : new InstanceOfExpr(v1, i);

      }

    } // try

    catch (RecognitionException re) {
      handleRecognitionException(re);
    }
    finally {
      // Do nothing
    }
    return retval;
  }



  // ltgtExpr : v1=calcExpr ( o=ltgtOp v2=calcExpr )? ;
  public final GenericExpr ltgtExpr() throws RecognitionException {
    // Parses at most one relational comparison, GT, GT EQ, LT or LT EQ, between two calcExpr
    // operands; the operators are not chained at this level.
    GenericExpr retval = null;


    GenericExpr v1 =
        null;

    DsjiOperator o =
        null;

    GenericExpr v2 =
        null;


    try {

      {
        pushFollow(FOLLOW_calcExpr_in_ltgtExpr1230);
        v1 = calcExpr();

        state._fsp--;

        // GT always starts a comparison. LT starts one only when LA(2) is EQ or can begin an
        // operand; LT GT is excluded on purpose so that the not-equal form falls through to
        // eqneExpr.
        int alt19 = 2;
        switch (input.LA(1)) {
          case GT:
            alt19 = 1;
            break;
          // For example, ID LT GT INT leaves alt19 at 2 here because GT is not in this list, and
          // eqneExpr then reads LT GT as NOTEQ.
          case LT:
            switch (input.LA(2)) {
              case AT:
              case BANG:
              case CHARACTER:
              case DEC:
              case DECIMAL1:
              case DECIMAL2:
              case EQ:
              case FALSE:
              case HASH:
              case ID:
              case INC:
              case INT:
              case LONG:
              case LPAREN:
              case MINUS:
              case NEW:
              case NULL:
              case PLUS:
              case QSTRING:
              case TRUE:
                alt19 = 1;
                break;
            } // switch
            break;
        } // switch

        switch (alt19) {
          case 1:
          {
            pushFollow(FOLLOW_ltgtOp_in_ltgtExpr1235);
            o = ltgtOp();

            state._fsp--;

            pushFollow(FOLLOW_calcExpr_in_ltgtExpr1239);
            v2 = calcExpr();

            state._fsp--;

          }
            break;

        } // switch

        // A missing operator returns v1 unchanged; otherwise the comparison node gets v1, the
        // operator and v2 in that order.
        retval = o == null
                 ? v1
                 : new DelegateCompare(v1, o, v2);

      }

    } // try

    catch (RecognitionException re) {
      handleRecognitionException(re);
    }
    finally {
      // Do nothing
    }
    return retval;
  }



  // calcExpr : e1=multExpr ( op=plusMinus e2=multExpr )* ;
  public final GenericExpr calcExpr() throws RecognitionException {
    // Collects PLUS and MINUS separated multExpr operands into parallel lists for
    // DelegateCalculation.getLeftAssocCalculation, in the same way orExpr does for OR.
    GenericExpr retval = null;


    GenericExpr e1 =
        null;

    DsjiOperator op =
        null;

    GenericExpr e2 =
        null;


    List<GenericExpr> exprList =
        Lists.newArrayList();
    List<DsjiOperator> opList =
        Lists.newArrayList();
    try {

      {
        pushFollow(FOLLOW_multExpr_in_calcExpr1266);
        e1 = multExpr();

        state._fsp--;

        exprList.add(e1);

        loop20:
            do {
              int alt20 = 2;
              switch (input.LA(1)) {
                case MINUS:
                case PLUS:
                  alt20 = 1;
                  break;

              } // switch

              switch (alt20) {
                case 1:
                {
                  pushFollow(FOLLOW_plusMinus_in_calcExpr1273);
                  op = plusMinus();

                  state._fsp--;

                  pushFollow(FOLLOW_multExpr_in_calcExpr1277);
                  e2 = multExpr();

                  state._fsp--;

                  // The operator goes in before its right operand. For example, A MINUS B PLUS C
                  // gives exprList [A, B, C] and opList [MINUS, PLUS], with exprList always one
                  // longer.
                  opList.add(op);
                  exprList.add(e2);

                }
                  break;

                default:
                  break loop20;
              } // switch
            } while(true);

        // The same factory is used by multExpr; how the lists are grouped into nodes is decided
        // there.
        retval = DelegateCalculation
            .getLeftAssocCalculation(exprList,
                                     opList);

      }

    } // try

    catch (RecognitionException re) {
      handleRecognitionException(re);
    }
    finally {
      // Do nothing
    }
    return retval;
  }



  // multExpr : e1=signedExpr ( op=multDiv e2=signedExpr )* ;
  public final GenericExpr multExpr() throws RecognitionException {
    // Collects operands separated by MULT, DIV and MOD, binding tighter than calcExpr, so in A
    // PLUS B MULT C the product B MULT C is built first as a single operand of the sum.
    GenericExpr retval = null;


    GenericExpr e1 =
        null;

    DsjiOperator op =
        null;

    GenericExpr e2 =
        null;


    List<GenericExpr> exprList =
        Lists.newArrayList();
    List<DsjiOperator> opList =
        Lists.newArrayList();
    try {

      {
        pushFollow(FOLLOW_signedExpr_in_multExpr1312);
        e1 = signedExpr();

        state._fsp--;

        exprList.add(e1);

        loop21:
            do {
              int alt21 = 2;
              switch (input.LA(1)) {
                case DIV:
                case MOD:
                case MULT:
                  alt21 = 1;
                  break;

              } // switch

              switch (alt21) {
                case 1:
                {
                  pushFollow(FOLLOW_multDiv_in_multExpr1319);
                  op = multDiv();

                  state._fsp--;

                  pushFollow(FOLLOW_signedExpr_in_multExpr1323);
                  e2 = signedExpr();

                  state._fsp--;

                  opList.add(op);
                  exprList.add(e2);

                }
                  break;

                default:
                  break loop21;
              } // switch
            } while(true);

        // exprList has one more element than opList, and each operator came from multDiv, so it is
        // MULT, DIV or MOD.
        retval = DelegateCalculation
            .getLeftAssocCalculation(exprList,
                                     opList);

      }

    } // try

    catch (RecognitionException re) {
      handleRecognitionException(re);
    }
    finally {
      // Do nothing
    }
    return retval;
  }



  // signedExpr : (s=posNeg)? n=notExpr ;
  public final GenericExpr signedExpr() throws RecognitionException {
    // Handles one optional leading PLUS or MINUS before a notExpr. A sign is turned into a
    // DelegateCalculation with the operand first, the sign operator second and an IntegerLiteral
    // of 0 third.
    GenericExpr retval = null;


    DsjiOperator s =
        null;

    GenericExpr n =
        null;


    try {

      {
        {
          int alt22 = 2;
          switch (input.LA(1)) {
            case MINUS:
              alt22 = 1;
              break;
            case PLUS:
              alt22 = 1;
              break;
          } // switch

          switch (alt22) {
            case 1:
            {
              pushFollow(FOLLOW_posNeg_in_signedExpr1361);
              s = posNeg();

              state._fsp--;

            }
              break;

          } // switch

          pushFollow(FOLLOW_notExpr_in_signedExpr1367);
          n = notExpr();

          state._fsp--;

        }


        {
          // For example, MINUS ID gives DelegateCalculation(id, NEGATIVE, IntegerLiteral(0)); the
          // argument order is what the calculation class receives and must be kept. Only one sign
          // is taken, since notExpr cannot start with PLUS or MINUS.
          retval = s != null
                   ? new DelegateCalculation(n, s, new IntegerLiteral(0))
                   : n;
        }

      }

    } // try

    catch (RecognitionException re) {
      handleRecognitionException(re);
    }
    finally {
      // Do nothing
    }
    return retval;
  }



  // notExpr : (n=notOp )? p=decExpr ;
  public final GenericExpr notExpr() throws RecognitionException {
    // Handles one optional leading BANG, wrapping the operand in NotExpr.
    GenericExpr retval = null;


    DsjiOperator n =
        null;

    GenericExpr p =
        null;


    try {

      {
        {
          int alt23 = 2;
          switch (input.LA(1)) {
            case BANG:
              alt23 = 1;
              break;
          } // switch

          switch (alt23) {
            case 1:
            {
              pushFollow(FOLLOW_notOp_in_notExpr1392);
              n = notOp();

              state._fsp--;

            }
              break;

          } // switch

          // After one BANG the operand must start a decExpr, whose start set has no BANG, so a
          // second BANG right after the first raises NoViableAltException.
          pushFollow(FOLLOW_decExpr_in_notExpr1398);
          p = decExpr();

          state._fsp--;

        }


        {
          // n is only used as a flag; its operator value is not passed to NotExpr.
          retval = n != null
                   ? new NotExpr(p)
                   : p;
        }

      }

    } // try

    catch (RecognitionException re) {
      handleRecognitionException(re);
    }
    finally {
      // Do nothing
    }
    return retval;
  }



  // decExpr : ( DEC p=incExpr | p=incExpr (o= DEC )? );
  public final GenericExpr decExpr() throws RecognitionException {
    // Handles the prefix and postfix decrement forms around an incExpr: DEC first gives PREDEC,
    // and DEC after the operand gives POSTDEC. Because decExpr wraps incExpr, DEC INC ID becomes
    // PREDEC(PREINC(id)).
    GenericExpr retval = null;


    Token o =
        null;
    GenericExpr p =
        null;


    try {

      {
        // A leading DEC picks the prefix form; every other operand start token picks the form with
        // an optional trailing DEC.
        int alt25 = 2;
        switch (input.LA(1)) {
          case DEC:
            alt25 = 1;
            break;
          case AT:
          case CHARACTER:
          case DECIMAL1:
          case DECIMAL2:
          case FALSE:
          case HASH:
          case ID:
          case INC:
          case INT:
          case LONG:
          case LPAREN:
          case NEW:
          case NULL:
          case QSTRING:
          case TRUE:
            alt25 = 2;
            break;
          default:
            final NoViableAltException nvae = new NoViableAltException("", 25, 0, input);

            throw nvae;
        } // switch

        switch (alt25) {
          case 1:
          {
            match(input, DEC, FOLLOW_DEC_in_decExpr1420);
            pushFollow(FOLLOW_incExpr_in_decExpr1425);
            p = incExpr();

            state._fsp--;

            retval = new IncDecExpr(DsjiOperator.PREDEC, p);

          }
            break;
          case 2:
          {
            pushFollow(FOLLOW_incExpr_in_decExpr1437);
            p = incExpr();

            state._fsp--;

            int alt24 = 2;
            switch (input.LA(1)) {
              case DEC:
                alt24 = 1;
                break;
            } // switch

            switch (alt24) {
              case 1:
              {
                o = (Token) match(input, DEC, FOLLOW_DEC_in_decExpr1441);
              }
                break;

            } // switch

            // o is non-null only when a trailing DEC was matched, so the operand is wrapped in
            // POSTDEC only in that case; otherwise it is returned unchanged.
            retval = (o != null ? o.getText() : null) != null
                     ? new IncDecExpr(DsjiOperator.POSTDEC, p)
                     : p;

          }
            break;

        } // switch
      }

    } // try

    catch (RecognitionException re) {
      handleRecognitionException(re);
    }
    finally {
      // Do nothing
    }
    return retval;
  }



  // incExpr : ( INC p=derefExpr | p=derefExpr (o= INC )? );
  public final GenericExpr incExpr() throws RecognitionException {
    // Same scheme as decExpr one level tighter, for INC: a leading INC gives PREINC, and a
    // trailing INC gives POSTINC around a derefExpr.
    GenericExpr retval = null;


    Token o =
        null;
    GenericExpr p =
        null;


    try {

      {
        int alt27 = 2;
        switch (input.LA(1)) {
          case INC:
            alt27 = 1;
            break;
          case AT:
          case CHARACTER:
          case DECIMAL1:
          case DECIMAL2:
          case FALSE:
          case HASH:
          case ID:
          case INT:
          case LONG:
          case LPAREN:
          case NEW:
          case NULL:
          case QSTRING:
          case TRUE:
            alt27 = 2;
            break;
          default:
            final NoViableAltException nvae = new NoViableAltException("", 27, 0, input);

            throw nvae;
        } // switch

        switch (alt27) {
          case 1:
          {
            match(input, INC, FOLLOW_INC_in_incExpr1465);
            pushFollow(FOLLOW_derefExpr_in_incExpr1470);
            p = derefExpr();

            state._fsp--;

            retval = new IncDecExpr(DsjiOperator.PREINC, p);

          }
            break;
          case 2:
          {
            pushFollow(FOLLOW_derefExpr_in_incExpr1482);
            p = derefExpr();

            state._fsp--;

            int alt26 = 2;
            switch (input.LA(1)) {
              case INC:
                alt26 = 1;
                break;
            } // switch

            switch (alt26) {
              case 1:
              {
                o = (Token) match(input, INC, FOLLOW_INC_in_incExpr1486);
              }
                break;

            } // switch

            // Wraps in POSTINC only when the trailing INC token was matched. So ID INC DEC gives
            // POSTDEC(POSTINC(id)): this rule takes the INC, and decExpr then takes the DEC.
            retval = (o != null ? o.getText() : null) != null
                     ? new IncDecExpr(DsjiOperator.POSTINC, p)
                     : p;

          }
            break;

        } // switch
      }

    } // try

    catch (RecognitionException re) {
      handleRecognitionException(re);
    }
    finally {
      // Do nothing
    }
    return retval;
  }



  // derefExpr : (at=defrefList )? p=castExpr ;
  public final GenericExpr derefExpr() throws RecognitionException {
    // Counts leading AT tokens and wraps the cast-level operand in DerefExpr with that count; with
    // no AT the operand is returned unwrapped.
    GenericExpr retval = null;


    List<String> at =
        null;

    GenericExpr p =
        null;


    try {

      {
        {
          int alt28 = 2;
          switch (input.LA(1)) {
            case AT:
              alt28 = 1;
              break;
          } // switch

          switch (alt28) {
            case 1:
            {
              pushFollow(FOLLOW_defrefList_in_derefExpr1507);
              at = defrefList();

              state._fsp--;

            }
              break;

          } // switch

          pushFollow(FOLLOW_castExpr_in_derefExpr1512);
          p = castExpr();

          state._fsp--;

        }


        {
          // The count is the length of the list from defrefList. For example, AT AT ID gives
          // DerefExpr(2, id).
          retval = at == null
                   ? p
                   : new DerefExpr(at.size(), p);
        }

      }

    } // try

    catch (RecognitionException re) {
      handleRecognitionException(re);
    }
    finally {
      // Do nothing
    }
    return retval;
  }



  // defrefList : AT AT* ;
  public final List<String> defrefList() throws RecognitionException {
    // Matches one or more AT tokens and returns a list holding one null per AT; only the list's
    // size carries information.
    List<String> retval = null;


    retval = Lists.newArrayList();
    try {

      {
        match(input, AT, FOLLOW_AT_in_defrefList1534);
        // The null entries are placeholders: derefExpr reads only at.size().
        retval.add(null);

        loop29:
            do {
              int alt29 = 2;
              switch (input.LA(1)) {
                case AT: {
                  alt29 = 1;
                }
                  break;

              } // switch

              switch (alt29) {
                case 1:
                {
                  match(input, AT, FOLLOW_AT_in_defrefList1539);
                  retval.add(null);

                }
                  break;

                default:
                  break loop29;
              } // switch
            } while(true);

      }

    } // try

    catch (RecognitionException re) {
      handleRecognitionException(re);
    }
    finally {
      // Do nothing
    }
    return retval;
  }



  // castExpr : ( ( LPAREN c=id RPAREN )? n=computedExpr | le=lambdaExpr );
  public final GenericExpr castExpr() throws RecognitionException {
    // Parses either a lambda, which starts with HASH, or a computedExpr with an optional leading
    // cast LPAREN ID RPAREN, giving CastExpr(type name, operand).
    GenericExpr retval = null;


    String c =
        null;

    GenericExpr n =
        null;

    LambdaExpr le =
        null;


    try {

      {
        // HASH alone picks the lambda form; the other listed tokens begin an atomExpr.
        int alt31 = 2;
        switch (input.LA(1)) {
          case CHARACTER:
          case DECIMAL1:
          case DECIMAL2:
          case FALSE:
          case ID:
          case INT:
          case LONG:
          case LPAREN:
          case NEW:
          case NULL:
          case QSTRING:
          case TRUE:
            alt31 = 1;
            break;
          case HASH:
            alt31 = 2;
            break;
          default:
            final NoViableAltException nvae = new NoViableAltException("", 31, 0, input);

            throw nvae;
        } // switch

        switch (alt31) {
          case 1:
          {
            // A cast is read only for LPAREN ID RPAREN followed by a token that can start an
            // atomExpr. For example, LPAREN ID RPAREN ID is a cast, while LPAREN ID RPAREN MINUS
            // ID is not, because MINUS is not in the LA(4) list; it is then parsed by atomExpr as
            // a parenthesised expression followed by a subtraction.
            int alt30 = 2;
            switch (input.LA(1)) {
              case LPAREN:
                switch (input.LA(2)) {
                  case ID:
                    switch (input.LA(3)) {
                      case RPAREN:
                        switch (input.LA(4)) {
                          case CHARACTER:
                          case DECIMAL1:
                          case DECIMAL2:
                          case FALSE:
                          case ID:
                          case INT:
                          case LONG:
                          case LPAREN:
                          case NEW:
                          case NULL:
                          case QSTRING:
                          case TRUE:
                            alt30 = 1;
                            break;
                        } // switch
                        break;
                    } // switch
                    break;
                } // switch
                break;
            } // switch

            switch (alt30) {
              case 1:
              {
                match(input, LPAREN, FOLLOW_LPAREN_in_castExpr1561);
                pushFollow(FOLLOW_id_in_castExpr1565);
                c = id();

                state._fsp--;

                match(input, RPAREN, FOLLOW_RPAREN_in_castExpr1567);
              }
                break;

            } // switch

            pushFollow(FOLLOW_computedExpr_in_castExpr1573);
            n = computedExpr();

            state._fsp--;

            // The cast applies to the whole computedExpr, references included, so LPAREN ID RPAREN
            // ID DOT ID casts the result of the attribute access.
            retval = c == null
                     ? n
                     : new CastExpr(c, n);

          }
            break;
          case 2:
          {
            // A lambda never carries a cast, because HASH is never consumed by the cast branch
            // above.
            pushFollow(FOLLOW_lambdaExpr_in_castExpr1583);
            le = lambdaExpr();

            state._fsp--;

            retval = le;

          }
            break;

        } // switch
      }

    } // try

    catch (RecognitionException re) {
      handleRecognitionException(re);
    }
    finally {
      // Do nothing
    }
    return retval;
  }



  // computedExpr : a=atomExpr (m=computedReferenceSeq )? ;
  public final GenericExpr computedExpr() throws RecognitionException {
    // Parses an atom followed by an optional chain of DOT and LBRACE references. The result is
    // ComputedExpr(atom, references), or the bare atom when no reference follows.
    GenericExpr retval = null;


    GenericExpr a =
        null;

    List<ComputedReference> m =
        null;


    try {

      {
        {
          pushFollow(FOLLOW_atomExpr_in_computedExpr1606);
          a = atomExpr();

          state._fsp--;

          // Only DOT or LBRACE after the atom starts a reference chain; computedReferenceSeq then
          // takes as many references as follow.
          int alt32 = 2;
          switch (input.LA(1)) {
            case DOT:
              alt32 = 1;
              break;
            case LBRACE:
              alt32 = 1;
              break;
          } // switch

          switch (alt32) {
            case 1:
            {
              pushFollow(FOLLOW_computedReferenceSeq_in_computedExpr1610);
              m = computedReferenceSeq();

              state._fsp--;

            }
              break;

          } // switch

          // m is either null or a list of at least one reference, because computedReferenceSeq
          // always parses one before looping.
          retval = m == null
                   ? a
                   : new ComputedExpr(a, m);

        }


      }

    } // try

    catch (RecognitionException re) {
      handleRecognitionException(re);
    }
    finally {
      // Do nothing
    }
    return retval;
  }



  // atomExpr : ( nullLiteral | boolLiteral | charLiteral | stringLiteral | integerLiteral | longLiteral | decimalLiteral | n=id ( p=LPAREN ( exprList )? RPAREN )? | NEW n=id ( LPAREN ( exprList )? RPAREN | LBRACE calcExpr RBRACE | LBRACE RBRACE LCURLY exprList RCURLY ) | LPAREN s=singleStmt RPAREN );
  public final GenericExpr atomExpr() throws RecognitionException {
    // Parses the innermost operand: a literal, a name, a call, one of three creation forms after
    // NEW, or a parenthesised singleStmt. Each alternative is chosen by LA(1) except NEW, which
    // needs up to two more tokens to tell its forms apart.
    GenericExpr retval = null;


    Token p =
        null;
    GenericExpr nl =
        null;

    GenericExpr bl =
        null;

    GenericExpr cl =
        null;

    GenericExpr sl =
        null;

    GenericExpr il =
        null;

    GenericExpr ll =
        null;

    GenericExpr dl =
        null;

    String n =
        null;

    List<GenericExpr> el =
        null;

    GenericExpr e =
        null;

    GenericExpr s =
        null;


    try {

      {
        // One token picks the alternative: NULL, FALSE or TRUE, CHARACTER, QSTRING, INT, LONG,
        // DECIMAL1 or DECIMAL2, ID, NEW, and LPAREN for the parenthesised form; anything else
        // raises NoViableAltException for decision 37.
        int alt37 = 10;
        switch (input.LA(1)) {
          case NULL:
            alt37 = 1;
            break;
          case FALSE:
          case TRUE:
            alt37 = 2;
            break;
          case CHARACTER:
            alt37 = 3;
            break;
          case QSTRING:
            alt37 = 4;
            break;
          case INT:
            alt37 = 5;
            break;
          case LONG:
            alt37 = 6;
            break;
          case DECIMAL1:
          case DECIMAL2:
            alt37 = 7;
            break;
          case ID:
            alt37 = 8;
            break;
          case NEW:
            alt37 = 9;
            break;
          case LPAREN:
            alt37 = 10;
            break;
          default:
            final NoViableAltException nvae = new NoViableAltException("", 37, 0, input);

            throw nvae;
        } // switch

        switch (alt37) {
          case 1:
          {
            pushFollow(FOLLOW_nullLiteral_in_atomExpr1635);
            nl = nullLiteral();

            state._fsp--;

            retval = nl;

          }
            break;
          case 2:
          {
            pushFollow(FOLLOW_boolLiteral_in_atomExpr1647);
            bl = boolLiteral();

            state._fsp--;

            retval = bl;

          }
            break;
          case 3:
          {
            pushFollow(FOLLOW_charLiteral_in_atomExpr1659);
            cl = charLiteral();

            state._fsp--;

            retval = cl;

          }
            break;
          case 4:
          {
            pushFollow(FOLLOW_stringLiteral_in_atomExpr1671);
            sl = stringLiteral();

            state._fsp--;

            retval = sl;

          }
            break;
          case 5:
          {
            pushFollow(FOLLOW_integerLiteral_in_atomExpr1683);
            il = integerLiteral();

            state._fsp--;

            retval = il;

          }
            break;
          case 6:
          {
            pushFollow(FOLLOW_longLiteral_in_atomExpr1696);
            ll = longLiteral();

            state._fsp--;

            retval = ll;

          }
            break;
          case 7:
          {
            pushFollow(FOLLOW_decimalLiteral_in_atomExpr1709);
            dl = decimalLiteral();

            state._fsp--;

            retval = dl;

          }
            break;
          case 8:
          {
          {
            pushFollow(FOLLOW_id_in_atomExpr1722);
            n = id();

            state._fsp--;

            int alt34 = 2;
            switch (input.LA(1)) {
              case LPAREN:
                alt34 = 1;
                break;
            } // switch

            switch (alt34) {
              case 1:
              {
              {
                // p is the matched LPAREN token and is kept only as the flag that tells a call
                // from a plain name. The argument list inside is optional, so el stays null for a
                // call with no arguments.
                p = (Token) match(input, LPAREN, FOLLOW_LPAREN_in_atomExpr1727);
                int alt33 = 2;
                switch (input.LA(1)) {
                  case AT:
                  case BANG:
                  case CHARACTER:
                  case DEC:
                  case DECIMAL1:
                  case DECIMAL2:
                  case FALSE:
                  case HASH:
                  case ID:
                  case INC:
                  case INT:
                  case LONG:
                  case LPAREN:
                  case MINUS:
                  case NEW:
                  case NULL:
                  case PLUS:
                  case QSTRING:
                  case TRUE:
                    alt33 = 1;
                    break;
                } // switch

                switch (alt33) {
                  case 1:
                  {
                    pushFollow(FOLLOW_exprList_in_atomExpr1731);
                    el = exprList();

                    state._fsp--;

                  }
                    break;

                } // switch

                match(input, RPAREN, FOLLOW_RPAREN_in_atomExpr1734);
              }


            }
                break;

            } // switch


            {
              // ID alone gives NamedReference; ID LPAREN arguments RPAREN gives LambdaInvoke(name,
              // arguments), with arguments null, not an empty list, when none are given.
              retval = p == null
                       ? new NamedReference(n)
                       : new LambdaInvoke(n, el);
            }

          }

          }
            break;
          case 9:
          {
          {
            match(input, NEW, FOLLOW_NEW_in_atomExpr1745);
            pushFollow(FOLLOW_id_in_atomExpr1749);
            n = id();

            state._fsp--;

            // After NEW ID: LPAREN gives a constructor call. LBRACE followed by RBRACE gives an
            // array with initial elements, and LBRACE followed by an operand start gives an array
            // of computed size. Any other token raises NoViableAltException.
            int alt36 = 3;
            switch (input.LA(1)) {
              case LPAREN:
                alt36 = 1;
                break;
              case LBRACE:
                switch (input.LA(2)) {
                  case RBRACE:
                    alt36 = 3;
                    break;
                  case AT:
                  case BANG:
                  case CHARACTER:
                  case DEC:
                  case DECIMAL1:
                  case DECIMAL2:
                  case FALSE:
                  case HASH:
                  case ID:
                  case INC:
                  case INT:
                  case LONG:
                  case LPAREN:
                  case MINUS:
                  case NEW:
                  case NULL:
                  case PLUS:
                  case QSTRING:
                  case TRUE:
                    alt36 = 2;
                    break;
                  default:
                    final NoViableAltException nvae =
                        new NoViableAltException("", 36, 2, input);

                    throw nvae;
                } // switch
                break;
              default:
                final NoViableAltException nvae = new NoViableAltException("", 36, 0, input);

                throw nvae;
            } // switch

            switch (alt36) {
              case 1:
              {
                match(input, LPAREN, FOLLOW_LPAREN_in_atomExpr1757);
                int alt35 = 2;
                switch (input.LA(1)) {
                  case AT:
                  case BANG:
                  case CHARACTER:
                  case DEC:
                  case DECIMAL1:
                  case DECIMAL2:
                  case FALSE:
                  case HASH:
                  case ID:
                  case INC:
                  case INT:
                  case LONG:
                  case LPAREN:
                  case MINUS:
                  case NEW:
                  case NULL:
                  case PLUS:
                  case QSTRING:
                  case TRUE:
                    alt35 = 1;
                    break;
                } // switch

                switch (alt35) {
                  case 1:
                  {
                    pushFollow(FOLLOW_exprList_in_atomExpr1761);
                    el = exprList();

                    state._fsp--;

                  }
                    break;

                } // switch

                match(input, RPAREN, FOLLOW_RPAREN_in_atomExpr1764);

                retval = new ConstructorExpr(n, el);

              }
                break;
              case 2:
              {
                match(input, LBRACE, FOLLOW_LBRACE_in_atomExpr1775);
                pushFollow(FOLLOW_calcExpr_in_atomExpr1779);
                e = calcExpr();

                state._fsp--;

                match(input, RBRACE, FOLLOW_RBRACE_in_atomExpr1781);

                // The size is a calcExpr, so a comparison inside the brackets needs parentheses;
                // the last constructor argument is passed as null in this form.
                retval = new ArrayCreateExpr(n, e, null);

              }
                break;
              case 3:
              {
                match(input, LBRACE, FOLLOW_LBRACE_in_atomExpr1792);
                match(input, RBRACE, FOLLOW_RBRACE_in_atomExpr1794);
                match(input, LCURLY, FOLLOW_LCURLY_in_atomExpr1796);
                pushFollow(FOLLOW_exprList_in_atomExpr1800);
                el = exprList();

                state._fsp--;

                match(input, RCURLY, FOLLOW_RCURLY_in_atomExpr1802);

                // Form NEW ID LBRACE RBRACE LCURLY elements RCURLY: at least one element is
                // required, because exprList always parses one.
                retval = new ArrayCreateWithElementsExpr(n, el);

              }
                break;

            } // switch

          }

          }
            break;
          case 10:
          {
            // The inner part is a full singleStmt, so an assignment, RETURN, CONTINUE or BREAK can
            // appear inside parentheses and become a ParenExpr.
            match(input, LPAREN, FOLLOW_LPAREN_in_atomExpr1814);
            pushFollow(FOLLOW_singleStmt_in_atomExpr1818);
            s = singleStmt();

            state._fsp--;

            match(input, RPAREN, FOLLOW_RPAREN_in_atomExpr1820);

            retval = new ParenExpr(s);

          }
            break;

        } // switch
      }

    } // try

    catch (RecognitionException re) {
      handleRecognitionException(re);
    }
    finally {
      // Do nothing
    }
    return retval;
  }



  // lambdaExpr : HASH LCURLY ( p=lambdaParams )? s=stmtList RCURLY | HASH n=id c=computedReferenceSeq ;
  public final LambdaExpr lambdaExpr() throws RecognitionException {
    // Parses the two HASH forms: a lambda body HASH LCURLY with optional parameters, statements
    // and RCURLY, giving LambdaBody(parameters, statements); or HASH ID followed by one or more
    // references, giving MethodPointer(name, references).
    LambdaExpr retval = null;


    List<LambdaBody.LambdaParam> p =
        null;

    List<GenericExpr> s =
        null;

    String n =
        null;

    List<ComputedReference> c =
        null;


    try {

      {
        // LA(2) decides: ID after HASH means a method pointer, and LCURLY means a lambda body; any
        // other second token raises NoViableAltException.
        int alt39 = 2;

        switch (input.LA(1)) {
          case HASH:
            switch (input.LA(2)) {
              case ID:
                alt39 = 2;
                break;
              case LCURLY:
                alt39 = 1;
                break;
              default:
                final NoViableAltException nvae = new NoViableAltException("", 39, 1, input);

                throw nvae;
            } // switch
            break;
          default:
            final NoViableAltException nvae = new NoViableAltException("", 39, 0, input);

            throw nvae;
        } // switch

        switch (alt39) {
          case 1:
          {
            match(input, HASH, FOLLOW_HASH_in_lambdaExpr1841);
            match(input, LCURLY, FOLLOW_LCURLY_in_lambdaExpr1843);
            // A parameter list is assumed only when it is plain to see: ID ID (typed parameter),
            // ID COMMA, or ID followed by EQ GT or MINUS GT. Otherwise the body starts straight
            // away, so HASH LCURLY ID EQ INT SEMI RCURLY has no parameters and holds one
            // assignment.
            int alt38 = 2;
            switch (input.LA(1)) {
              case ID:
                switch (input.LA(2)) {
                  case ID:
                    alt38 = 1;
                    break;
                  case EQ:
                    switch (input.LA(3)) {
                      case GT:
                        alt38 = 1;
                        break;
                    } // switch
                    break;
                  case COMMA:
                    alt38 = 1;
                    break;
                  case MINUS:
                    switch (input.LA(3)) {
                      case GT:
                        alt38 = 1;
                        break;
                    } // switch
                    break;
                } // switch
                break;
            } // switch

            switch (alt38) {
              case 1:
              {
                pushFollow(FOLLOW_lambdaParams_in_lambdaExpr1847);
                p = lambdaParams();

                state._fsp--;

              }
                break;

            } // switch

            // The body is a stmtList, so it needs at least one statement before RCURLY.
            pushFollow(FOLLOW_stmtList_in_lambdaExpr1852);
            s = stmtList();

            state._fsp--;

            match(input, RCURLY, FOLLOW_RCURLY_in_lambdaExpr1854);

            {
              // p is null when the lambda has no parameter list.
              retval = new LambdaBody(p, s);
            }

          }
                  break;
          case 2:
          {
            // Method pointer form: the name must be followed by at least one DOT or LBRACE
            // reference, since computedReferenceSeq always parses one.
            match(input, HASH, FOLLOW_HASH_in_lambdaExpr1861);
            pushFollow(FOLLOW_id_in_lambdaExpr1865);
            n = id();

            state._fsp--;

            pushFollow(FOLLOW_computedReferenceSeq_in_lambdaExpr1869);
            c = computedReferenceSeq();

            state._fsp--;


            {
              // n is the identifier after HASH and c the reference chain in source order.
              retval = new MethodPointer(n, c);
            }

          }

          break;

        } // switch
      }

    } // try

    catch (RecognitionException re) {
      handleRecognitionException(re);
    }
    finally {
      // Do nothing
    }
    return retval;
  }



  // lambdaParams : lal=lambdaParamList ( EQ | MINUS ) GT ;
  public final List<LambdaBody.LambdaParam> lambdaParams() throws RecognitionException {
    // Parses a parameter list followed by the two-token arrow, EQ GT or MINUS GT, and returns the
    // list unchanged.
    List<LambdaBody.LambdaParam> retval = null;


    List<LambdaBody.LambdaParam> lal =
        null;


    try {

      {
        pushFollow(FOLLOW_lambdaParamList_in_lambdaParams1890);
        lal = lambdaParamList();

        state._fsp--;

        // The first arrow token is matched by hand as a set of two types; both count the same and
        // neither is kept.
        if (input.LA(1) == EQ || input.LA(1) == MINUS) {
          input.consume();
          // Clears the recovery flag as a successful match would, so a later error is still
          // reported instead of being suppressed as part of recovery.
          state.errorRecovery = false;
        }
        else {
          // A token other than EQ or MINUS after the parameters fails with MismatchedSetException;
          // since lambdaExpr's lookahead already required one of them, this is reached only if
          // that check and this rule get out of step.
          final MismatchedSetException mse = new MismatchedSetException(null, input);

          throw mse;
        }
        match(input, GT, FOLLOW_GT_in_lambdaParams1900);

        retval = lal;

      }

    } // try

    catch (RecognitionException re) {
      handleRecognitionException(re);
    }
    finally {
      // Do nothing
    }
    return retval;
  }



  // lambdaParamList : e1=lambdaParam ( COMMA e2=lambdaParam )* ;
  public final List<LambdaBody.LambdaParam> lambdaParamList() throws RecognitionException {
    // Collects one or more COMMA-separated parameters in source order; the list is created before
    // the try, so it keeps what was parsed if a failure is handled without throwing.
    List<LambdaBody.LambdaParam> retval = null;


    LambdaBody.LambdaParam e1 =
        null;

    LambdaBody.LambdaParam e2 =
        null;


    retval = Lists.newArrayList();
    try {

      {
        pushFollow(FOLLOW_lambdaParam_in_lambdaParamList1924);
        e1 = lambdaParam();

        state._fsp--;

        retval.add(e1);

        loop40:
            do {
              int alt40 = 2;
              switch (input.LA(1)) {
                case COMMA: {
                  alt40 = 1;
                }
                  break;

              } // switch

              switch (alt40) {
                case 1:
                {
                  match(input, COMMA, FOLLOW_COMMA_in_lambdaParamList1929);
                  pushFollow(FOLLOW_lambdaParam_in_lambdaParamList1933);
                  e2 = lambdaParam();

                  state._fsp--;

                  retval.add(e2);

                }
                  break;

                default:
                  break loop40;
              } // switch
            } while(true);

      }

    } // try

    catch (RecognitionException re) {
      handleRecognitionException(re);
    }
    finally {
      // Do nothing
    }
    return retval;
  }



  // lambdaParam : (t=id )? v=id -> new LambdaParam($t, $v) ;
  public final LambdaBody.LambdaParam lambdaParam() throws RecognitionException {
    // Parses one parameter as an optional type name followed by a variable name; with only one
    // identifier the type stays null.
    LambdaBody.LambdaParam retval = null;


    String t =
        null;

    String v =
        null;


    try {

      {
        {
          // Two identifiers in a row mean the first one is a type. For example, ID ID COMMA gives
          // LambdaParam(type, name), while ID COMMA gives LambdaParam(null, name).
          int alt41 = 2;
          switch (input.LA(1)) {
            case ID:
              switch (input.LA(2)) {
                case ID:
                  alt41 = 1;
                  break;
              } // switch
              break;
          } // switch

          switch (alt41) {
            case 1:
            {
              pushFollow(FOLLOW_id_in_lambdaParam1952);
              t = id();

              state._fsp--;

            }
              break;

          } // switch

          pushFollow(FOLLOW_id_in_lambdaParam1957);
          v = id();

          state._fsp--;

        }


        {
          // The type comes first and the variable name second, matching the order in which they
          // were read.
          retval = new LambdaBody.LambdaParam(t, v);
        }

      }

    } // try

    catch (RecognitionException re) {
      handleRecognitionException(re);
    }
    finally {
      // Do nothing
    }
    return retval;
  }



  // computedReferenceSeq : a1=computedReference ( a2=computedReference )* ;
  public final List<ComputedReference> computedReferenceSeq() throws RecognitionException {
    // Collects one or more DOT or LBRACE references into a list in source order, stopping at the
    // first token that is neither.
    List<ComputedReference> retval = null;


    ComputedReference a1 =
        null;

    ComputedReference a2 =
        null;


    retval = Lists.newArrayList();
    try {

      {
        pushFollow(FOLLOW_computedReference_in_computedReferenceSeq1985);
        a1 = computedReference();

        state._fsp--;

        retval.add(a1);

        loop42:
            do {
              int alt42 = 2;
              switch (input.LA(1)) {
                case DOT:
                  alt42 = 1;
                  break;
                case LBRACE:
                  alt42 = 1;
                  break;
              } // switch

              switch (alt42) {
                case 1:
                {
                  pushFollow(FOLLOW_computedReference_in_computedReferenceSeq1992);
                  a2 = computedReference();

                  state._fsp--;

                  retval.add(a2);

                }
                  break;

                default:
                  break loop42;
              } // switch
            } while(true);

      }

    } // try

    catch (RecognitionException re) {
      handleRecognitionException(re);
    }
    finally {
      // Do nothing
    }
    return retval;
  }



  // computedReference : ( DOT n=id ( p=LPAREN ( exprList )? RPAREN )? | LBRACE c=calcExpr RBRACE );
  public final ComputedReference computedReference() throws RecognitionException {
    // Parses one link of a reference chain: DOT ID gives AttributeReference, DOT ID LPAREN
    // arguments RPAREN gives MethodReference, and LBRACE calcExpr RBRACE gives
    // ArrayIndexReference.
    ComputedReference retval = null;


    Token p =
        null;
    String n =
        null;

    List<GenericExpr> el =
        null;

    GenericExpr c =
        null;


    try {

      {
        // DOT and LBRACE are the only valid starts; callers check for them before calling, so the
        // error branch is reached only when a caller's lookahead and this rule disagree.
        int alt45 = 2;
        switch (input.LA(1)) {
          case DOT:
            alt45 = 1;
            break;
          case LBRACE:
            alt45 = 2;
            break;
          default:
            final NoViableAltException nvae = new NoViableAltException("", 45, 0, input);

            throw nvae;
        } // switch

        switch (alt45) {
          case 1:
          {
            match(input, DOT, FOLLOW_DOT_in_computedReference2009);
            pushFollow(FOLLOW_id_in_computedReference2013);
            n = id();

            state._fsp--;

            int alt44 = 2;
            switch (input.LA(1)) {
              case LPAREN:
                alt44 = 1;
                break;
            } // switch

            switch (alt44) {
              case 1:
              {
              {
                p = (Token) match(input, LPAREN, FOLLOW_LPAREN_in_computedReference2018);
                int alt43 = 2;
                switch (input.LA(1)) {
                  case AT:
                  case BANG:
                  case CHARACTER:
                  case DEC:
                  case DECIMAL1:
                  case DECIMAL2:
                  case FALSE:
                  case HASH:
                  case ID:
                  case INC:
                  case INT:
                  case LONG:
                  case LPAREN:
                  case MINUS:
                  case NEW:
                  case NULL:
                  case PLUS:
                  case QSTRING:
                  case TRUE:
                    alt43 = 1;
                    break;
                } // switch

                switch (alt43) {
                  case 1:
                  {
                    pushFollow(FOLLOW_exprList_in_computedReference2022);
                    el = exprList();

                    state._fsp--;

                  }
                    break;

                } // switch

                match(input, RPAREN, FOLLOW_RPAREN_in_computedReference2025);
              }


            }
                break;

            } // switch


            {
              // The matched LPAREN token p is only a flag; el is null for a call with no
              // arguments, so ID DOT ID LPAREN RPAREN gives MethodReference(name, null).
              retval = p == null
                       ? new AttributeReference(n)
                       : new MethodReference(n, el);
            }

          }
            break;
          case 2:
          {
            // The index is a calcExpr, so comparisons and ternaries inside the brackets need their
            // own parentheses.
            match(input, LBRACE, FOLLOW_LBRACE_in_computedReference2034);
            pushFollow(FOLLOW_calcExpr_in_computedReference2038);
            c = calcExpr();

            state._fsp--;

            match(input, RBRACE, FOLLOW_RBRACE_in_computedReference2040);

            retval = new ArrayIndexReference(c);

          }
            break;

        } // switch
      }

    } // try

    catch (RecognitionException re) {
      handleRecognitionException(re);
    }
    finally {
      // Do nothing
    }
    return retval;
  }



  // nullLiteral : NULL ;
  public final GenericExpr nullLiteral() throws RecognitionException {
    // Matches NULL and returns the shared NullLiteral.aNull instance instead of creating a new
    // node.
    GenericExpr retval = null;


    try {

      {
        match(input, NULL, FOLLOW_NULL_in_nullLiteral2071);
        // Every null in the source yields this same instance.
        retval = NullLiteral.aNull;

      }

    } // try

    catch (RecognitionException re) {
      handleRecognitionException(re);
    }
    finally {
      // Do nothing
    }
    return retval;
  }



  // boolLiteral : (t= TRUE | f= FALSE) ;
  public final GenericExpr boolLiteral() throws RecognitionException {
    // Maps TRUE and FALSE to the shared BooleanLiteral.aTrue and aFalse instances; the matched
    // tokens are not used beyond the match.
    GenericExpr retval = null;


    Token t =
        null;
    Token f =
        null;


    try {

      {
        int alt46 = 2;
        switch (input.LA(1)) {
          case TRUE:
            alt46 = 1;
            break;
          case FALSE:
            alt46 = 2;
            break;
          default:
            final NoViableAltException nvae = new NoViableAltException("", 46, 0, input);

            throw nvae;
        } // switch

        switch (alt46) {
          case 1:
          {
            t = (Token) match(input, TRUE, FOLLOW_TRUE_in_boolLiteral2094);
            retval = BooleanLiteral.aTrue;

          }
            break;
          case 2:
          {
            f = (Token) match(input, FALSE, FOLLOW_FALSE_in_boolLiteral2107);
            retval = BooleanLiteral.aFalse;

          }
            break;

        } // switch
      }

    } // try

    catch (RecognitionException re) {
      handleRecognitionException(re);
    }
    finally {
      // Do nothing
    }
    return retval;
  }



  // charLiteral : v= CHARACTER -> new CharacterLiteral($v.text) ;
  public final GenericExpr charLiteral() throws RecognitionException {
    // Builds a CharacterLiteral from the raw CHARACTER token text; any quote or escape handling is
    // left to that class.
    GenericExpr retval = null;


    Token v =
        null;


    try {

      {
        v = (Token) match(input, CHARACTER, FOLLOW_CHARACTER_in_charLiteral2130);
        // Passes null text only if match returned no token; on a normal match the token's text is
        // passed through unchanged.
        retval = new CharacterLiteral(v != null ? v.getText() : null);

      }

    } // try

    catch (RecognitionException re) {
      handleRecognitionException(re);
    }
    finally {
      // Do nothing
    }
    return retval;
  }



  // stringLiteral : v= QSTRING -> new StringLiteral($v.text) ;
  public final GenericExpr stringLiteral() throws RecognitionException {
    // Builds a StringLiteral from the raw QSTRING token text, with the text passed through
    // unchanged.
    GenericExpr retval = null;


    Token v =
        null;


    try {

      {
        v = (Token) match(input, QSTRING, FOLLOW_QSTRING_in_stringLiteral2152);
        retval = new StringLiteral(v != null ? v.getText() : null);

      }

    } // try

    catch (RecognitionException re) {
      handleRecognitionException(re);
    }
    finally {
      // Do nothing
    }
    return retval;
  }



  // integerLiteral : v= INT -> new IntegerLiteral($v.text) ;
  public final GenericExpr integerLiteral() throws RecognitionException {
    // Builds an IntegerLiteral from the INT token text; converting the digits is left to the
    // literal class.
    GenericExpr retval = null;


    Token v =
        null;


    try {

      {
        v = (Token) match(input, INT, FOLLOW_INT_in_integerLiteral2176);
        retval = new IntegerLiteral(v != null ? v.getText() : null);

      }

    } // try

    catch (RecognitionException re) {
      handleRecognitionException(re);
    }
    finally {
      // Do nothing
    }
    return retval;
  }



  // longLiteral : v= LONG -> new LongLiteral($v.text) ;
  public final GenericExpr longLiteral() throws RecognitionException {
    // Builds a LongLiteral from the LONG token text, as it stands.
    GenericExpr retval = null;


    Token v =
        null;


    try {

      {
        v = (Token) match(input, LONG, FOLLOW_LONG_in_longLiteral2201);
        retval = new LongLiteral(v != null ? v.getText() : null);

      }

    } // try

    catch (RecognitionException re) {
      handleRecognitionException(re);
    }
    finally {
      // Do nothing
    }
    return retval;
  }



  // decimalLiteral : (v1= DECIMAL1 | v2= DECIMAL2) ;
  public final GenericExpr decimalLiteral() throws RecognitionException {
    // Both decimal token types go through DoubleLiteral.valueOf, so the two lexer forms end up as
    // the same kind of node.
    GenericExpr retval = null;


    Token v1 =
        null;
    Token v2 =
        null;


    try {

      {
        int alt47 = 2;
        switch (input.LA(1)) {
          case DECIMAL1:
            alt47 = 1;
            break;
          case DECIMAL2:
            alt47 = 2;
            break;
          default:
            final NoViableAltException nvae = new NoViableAltException("", 47, 0, input);

            throw nvae;
        } // switch

        switch (alt47) {
          case 1:
          {
            v1 = (Token) match(input, DECIMAL1, FOLLOW_DECIMAL1_in_decimalLiteral2223);
            retval = DoubleLiteral.valueOf(v1 != null ? v1.getText() : null);

          }
            break;
          case 2:
          {
            v2 = (Token) match(input, DECIMAL2, FOLLOW_DECIMAL2_in_decimalLiteral2236);
            retval = DoubleLiteral.valueOf(v2 != null ? v2.getText() : null);

          }
            break;

        } // switch
      }

    } // try

    catch (RecognitionException re) {
      handleRecognitionException(re);
    }
    finally {
      // Do nothing
    }
    return retval;
  }



  // id : v= ID ;
  public final String id() throws RecognitionException {
    // Matches one ID and returns its text; many rules use this to read names, type names and
    // parameters.
    String retval = null;


    Token v =
        null;


    try {

      {
        v = (Token) match(input, ID, FOLLOW_ID_in_id2257);
      }


      {
        // Yields null only when match produced no token.
        retval = v != null ? v.getText() : null;
      }

    } // try

    catch (RecognitionException re) {
      handleRecognitionException(re);
    }
    finally {
      // Do nothing
    }
    return retval;
  }



  // ltgtOp : ( GT | GT EQ | LT | LT EQ );
  public final DsjiOperator ltgtOp() throws RecognitionException {
    // Maps GT, GT EQ, LT and LT EQ to GT, GTEQ, LT and LTEQ. A bare GT or LT must be followed by a
    // token that can start an operand.
    DsjiOperator retval = null;


    try {

      {
        // For GT and LT, an EQ as LA(2) picks the two-token form; an operand start picks the
        // single-token form; anything else raises NoViableAltException. For example, LT EQ INT
        // gives LTEQ with the literal left for the next calcExpr.
        int alt48 = 4;
        switch (input.LA(1)) {
          case GT:
            switch (input.LA(2)) {
              case AT:
              case BANG:
              case CHARACTER:
              case DEC:
              case DECIMAL1:
              case DECIMAL2:
              case FALSE:
              case HASH:
              case ID:
              case INC:
              case INT:
              case LONG:
              case LPAREN:
              case MINUS:
              case NEW:
              case NULL:
              case PLUS:
              case QSTRING:
              case TRUE:
                alt48 = 1;
                break;
              case EQ:
                alt48 = 2;
                break;
              default:
                final NoViableAltException nvae = new NoViableAltException("", 48, 1, input);

                throw nvae;
            } // switch
            break;
          case LT:
            switch (input.LA(2)) {
              case AT:
              case BANG:
              case CHARACTER:
              case DEC:
              case DECIMAL1:
              case DECIMAL2:
              case FALSE:
              case HASH:
              case ID:
              case INC:
              case INT:
              case LONG:
              case LPAREN:
              case MINUS:
              case NEW:
              case NULL:
              case PLUS:
              case QSTRING:
              case TRUE:
                alt48 = 3;
                break;
              case EQ:
                alt48 = 4;
                break;
              default:
                final NoViableAltException nvae = new NoViableAltException("", 48, 2, input);

                throw nvae;
            } // switch
            break;
          default:
            final NoViableAltException nvae = new NoViableAltException("", 48, 0, input);

            throw nvae;
        } // switch

        switch (alt48) {
          case 1:
          {
            match(input, GT, FOLLOW_GT_in_ltgtOp2279);
            retval = DsjiOperator.GT;

          }
            break;
          case 2:
          {
            match(input, GT, FOLLOW_GT_in_ltgtOp2292);
            match(input, EQ, FOLLOW_EQ_in_ltgtOp2294);
            retval = DsjiOperator.GTEQ;

          }
            break;
          case 3:
          {
            match(input, LT, FOLLOW_LT_in_ltgtOp2306);
            retval = DsjiOperator.LT;

          }
            break;
          case 4:
          {
            match(input, LT, FOLLOW_LT_in_ltgtOp2319);
            match(input, EQ, FOLLOW_EQ_in_ltgtOp2321);
            retval = DsjiOperator.LTEQ;

          }
            break;

        } // switch
      }

    } // try

    catch (RecognitionException re) {
      handleRecognitionException(re);
    }
    finally {
      // Do nothing
    }
    return retval;
  }



  // eqneOp : ( EQ EQ | ( LT GT | BANG EQ ) );
  public final DsjiOperator eqneOp() throws RecognitionException {
    // Maps EQ EQ to EQEQ, and both LT GT and BANG EQ to NOTEQ.
    DsjiOperator retval = null;


    try {

      {
        int alt50 = 2;
        switch (input.LA(1)) {
          case EQ:
            alt50 = 1;
            break;
          case LT:
          case BANG:
            alt50 = 2;
            break;
          default:
            final NoViableAltException nvae = new NoViableAltException("", 50, 0, input);

            throw nvae;
        } // switch

        switch (alt50) {
          case 1:
          {
            match(input, EQ, FOLLOW_EQ_in_eqneOp2344);
            match(input, EQ, FOLLOW_EQ_in_eqneOp2346);
            retval = DsjiOperator.EQEQ;

          }
            break;
          case 2:
          {
            int alt49 = 2;
            switch (input.LA(1)) {
              case BANG:
                alt49 = 2;
                break;
              case LT:
                alt49 = 1;
                break;
              default:
                final NoViableAltException nvae = new NoViableAltException("", 49, 0, input);

                throw nvae;
            } // switch

            switch (alt49) {
              case 1:
              {
                match(input, LT, FOLLOW_LT_in_eqneOp2359);
                match(input, GT, FOLLOW_GT_in_eqneOp2361);
              }
                break;
              case 2:
              {
                match(input, BANG, FOLLOW_BANG_in_eqneOp2365);
                match(input, EQ, FOLLOW_EQ_in_eqneOp2367);
              }
                break;

            } // switch
            // Both spellings of not-equal lead to this same operator, so later stages cannot tell
            // which one was written.
            retval = DsjiOperator.NOTEQ;

          }
            break;

        } // switch
      }

    } // try

    catch (RecognitionException re) {
      handleRecognitionException(re);
    }
    finally {
      // Do nothing
    }
    return retval;
  }



  // plusMinus : ( PLUS | MINUS );
  public final DsjiOperator plusMinus() throws RecognitionException {
    // Binary PLUS and MINUS, used between calcExpr operands.
    DsjiOperator retval = null;


    try {

      {
        int alt51 = 2;
        switch (input.LA(1)) {
          case PLUS:
            alt51 = 1;
            break;
          case MINUS:
            alt51 = 2;
            break;
          default:
            final NoViableAltException nvae = new NoViableAltException("", 51, 0, input);

            throw nvae;
        } // switch

        switch (alt51) {
          case 1:
          {
            match(input, PLUS, FOLLOW_PLUS_in_plusMinus2390);
            retval = DsjiOperator.PLUS;

          }
            break;
          case 2:
          {
            match(input, MINUS, FOLLOW_MINUS_in_plusMinus2402);
            retval = DsjiOperator.MINUS;

          }
            break;

        } // switch
      }

    } // try

    catch (RecognitionException re) {
      handleRecognitionException(re);
    }
    finally {
      // Do nothing
    }
    return retval;
  }



  // posNeg : ( PLUS | MINUS );
  public final DsjiOperator posNeg() throws RecognitionException {
    // Same tokens as plusMinus but mapped to the unary POSITIVE and NEGATIVE operators, which
    // signedExpr uses, so the calculation classes can tell a sign from a binary operator.
    DsjiOperator retval = null;


    try {

      {
        int alt52 = 2;
        switch (input.LA(1)) {
          case PLUS:
            alt52 = 1;
            break;
          case MINUS:
            alt52 = 2;
            break;
          default:
            final NoViableAltException nvae = new NoViableAltException("", 52, 0, input);

            throw nvae;
        } // switch

        switch (alt52) {
          case 1:
          {
            match(input, PLUS, FOLLOW_PLUS_in_posNeg2423);
            retval = DsjiOperator.POSITIVE;

          }
            break;
          case 2:
          {
            match(input, MINUS, FOLLOW_MINUS_in_posNeg2435);
            retval = DsjiOperator.NEGATIVE;

          }
            break;

        } // switch
      }

    } // try

    catch (RecognitionException re) {
      handleRecognitionException(re);
    }
    finally {
      // Do nothing
    }
    return retval;
  }



  // multDiv : ( MULT | DIV | MOD );
  public final DsjiOperator multDiv() throws RecognitionException {
    // Maps MULT, DIV and MOD to the operators of the same names for multExpr.
    DsjiOperator retval = null;


    try {

      {
        int alt53 = 3;
        switch (input.LA(1)) {
          case MULT:
            alt53 = 1;
            break;
          case DIV:
            alt53 = 2;
            break;
          case MOD:
            alt53 = 3;
            break;
          default:
            final NoViableAltException nvae = new NoViableAltException("", 53, 0, input);

            throw nvae;
        } // switch

        switch (alt53) {
          case 1:
          {
            match(input, MULT, FOLLOW_MULT_in_multDiv2456);
            retval = DsjiOperator.MULT;

          }
            break;
          case 2:
          {
            match(input, DIV, FOLLOW_DIV_in_multDiv2468);
            retval = DsjiOperator.DIV;

          }
            break;
          case 3:
          {
            match(input, MOD, FOLLOW_MOD_in_multDiv2480);
            retval = DsjiOperator.MOD;

          }
            break;

        } // switch
      }

    } // try

    catch (RecognitionException re) {
      handleRecognitionException(re);
    }
    finally {
      // Do nothing
    }
    return retval;
  }



  // opEq : ( EQ | PLUSEQ | MINUSEQ | MULTEQ | DIVEQ );
  public final DsjiOperator opEq() throws RecognitionException {
    // Maps each of the five assignment tokens to its operator of the same name; singleStmt calls
    // it only after its own lookahead has seen one of them.
    DsjiOperator retval = null;


    try {

      {
        int alt54 = 5;
        switch (input.LA(1)) {
          case EQ:
            alt54 = 1;
            break;
          case PLUSEQ:
            alt54 = 2;
            break;
          case MINUSEQ:
            alt54 = 3;
            break;
          case MULTEQ:
            alt54 = 4;
            break;
          case DIVEQ:
            alt54 = 5;
            break;
          default:
            final NoViableAltException nvae = new NoViableAltException("", 54, 0, input);

            throw nvae;
        } // switch

        switch (alt54) {
          case 1:
          {
            match(input, EQ, FOLLOW_EQ_in_opEq2500);
            retval = DsjiOperator.EQ;

          }
            break;
          case 2:
          {
            match(input, PLUSEQ, FOLLOW_PLUSEQ_in_opEq2512);
            retval = DsjiOperator.PLUSEQ;

          }
            break;
          case 3:
          {
            match(input, MINUSEQ, FOLLOW_MINUSEQ_in_opEq2523);
            retval = DsjiOperator.MINUSEQ;

          }
            break;
          case 4:
          {
            match(input, MULTEQ, FOLLOW_MULTEQ_in_opEq2534);
            retval = DsjiOperator.MULTEQ;

          }
            break;
          case 5:
          {
            match(input, DIVEQ, FOLLOW_DIVEQ_in_opEq2545);
            retval = DsjiOperator.DIVEQ;

          }
            break;

        } // switch
      }

    } // try

    catch (RecognitionException re) {
      handleRecognitionException(re);
    }
    finally {
      // Do nothing
    }
    return retval;
  }



  // notOp : BANG ;
  public final DsjiOperator notOp() throws RecognitionException {
    // Matches one BANG and returns NOT; notExpr uses the result only to decide whether to wrap.
    DsjiOperator retval = null;


    try {

      {
        match(input, BANG, FOLLOW_BANG_in_notOp2568);
        retval = DsjiOperator.NOT;

      }

    } // try

    catch (RecognitionException re) {
      handleRecognitionException(re);
    }
    finally {
      // Do nothing
    }
    return retval;
  }

  /**
   * Follow sets, one for each token match or sub-rule call, named after the element and the rule
   * it appears in. Each is passed to match or pushFollow at that site so ANTLR's mismatch handling
   * knows which token types may come next. They must change together with the token type constants
   * and the rule bodies.
   */
  public static final BitSet FOLLOW_EOFTOKEN_in_statementList560 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_stmtExpr_in_statementEOF578 =
      new BitSet(new long[] { 16777216L });
  public static final BitSet FOLLOW_EOFTOKEN_in_statementEOF580 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_stmtExpr_in_statement601 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_stmt_in_stmtExpr623 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_stmtBlock_in_stmt655 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_ifStmt_in_stmt668 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_forStmt_in_stmt682 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_singleStmt_in_stmtBlock707 =
      new BitSet(new long[] { 576460752303423488L });
  public static final BitSet FOLLOW_SEMI_in_stmtBlock709 =
      new BitSet(new long[] { 576460752303423490L });
  public static final BitSet FOLLOW_LCURLY_in_stmtBlock720 =
      new BitSet(new long[] { 4776496039744103136L });
  public static final BitSet FOLLOW_stmtList_in_stmtBlock724 =
      new BitSet(new long[] { 72057594037927936L });
  public static final BitSet FOLLOW_RCURLY_in_stmtBlock726 =
      new BitSet(new long[] { 576460752303423490L });
  public static final BitSet FOLLOW_SEMI_in_stmtBlock728 =
      new BitSet(new long[] { 576460752303423490L });
  public static final BitSet FOLLOW_expr_in_singleStmt749 =
      new BitSet(new long[] { 4582764498649090L });
  public static final BitSet FOLLOW_opEq_in_singleStmt754 =
      new BitSet(new long[] { 4632380567931961952L });
  public static final BitSet FOLLOW_expr_in_singleStmt759 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_RETURN_in_singleStmt771 =
      new BitSet(new long[] { 4632380567931961954L });
  public static final BitSet FOLLOW_expr_in_singleStmt775 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_CONTINUE_in_singleStmt786 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_BREAK_in_singleStmt798 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_stmt_in_stmtList827 =
      new BitSet(new long[] { 4776496039744103138L });
  public static final BitSet FOLLOW_stmt_in_stmtList835 =
      new BitSet(new long[] { 4776496039744103138L });
  public static final BitSet FOLLOW_IF_in_ifStmt854 =
      new BitSet(new long[] { 1099511627776L });
  public static final BitSet FOLLOW_LPAREN_in_ifStmt856 =
      new BitSet(new long[] { 4632380567931961952L });
  public static final BitSet FOLLOW_expr_in_ifStmt860 =
      new BitSet(new long[] { 288230376151711744L });
  public static final BitSet FOLLOW_RPAREN_in_ifStmt862 =
      new BitSet(new long[] { 4776496030885733088L });
  public static final BitSet FOLLOW_stmtBlock_in_ifStmt866 =
      new BitSet(new long[] { 8388610L });
  public static final BitSet FOLLOW_ELSE_in_ifStmt869 =
      new BitSet(new long[] { 4776496039475667680L });
  public static final BitSet FOLLOW_elseBlock_in_ifStmt873 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_stmtBlock_in_elseBlock902 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_ifStmt_in_elseBlock915 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_FOR_in_forStmt937 =
      new BitSet(new long[] { 1099511627776L });
  public static final BitSet FOLLOW_LPAREN_in_forStmt939 =
      new BitSet(new long[] { 4776495756007826144L });
  public static final BitSet FOLLOW_singleStmt_in_forStmt943 =
      new BitSet(new long[] { 576460752303423488L });
  public static final BitSet FOLLOW_SEMI_in_forStmt945 =
      new BitSet(new long[] { 4632380567931961952L });
  public static final BitSet FOLLOW_expr_in_forStmt949 =
      new BitSet(new long[] { 576460752303423488L });
  public static final BitSet FOLLOW_SEMI_in_forStmt951 =
      new BitSet(new long[] { 4632380567931961952L });
  public static final BitSet FOLLOW_expr_in_forStmt955 =
      new BitSet(new long[] { 288230376151711744L });
  public static final BitSet FOLLOW_RPAREN_in_forStmt957 =
      new BitSet(new long[] { 4776496030885733088L });
  public static final BitSet FOLLOW_stmtBlock_in_forStmt961 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_FOR_in_forStmt976 =
      new BitSet(new long[] { 1099511627776L });
  public static final BitSet FOLLOW_LPAREN_in_forStmt978 =
      new BitSet(new long[] { 4294967296L });
  public static final BitSet FOLLOW_id_in_forStmt982 =
      new BitSet(new long[] { 1024L });
  public static final BitSet FOLLOW_COLON_in_forStmt984 =
      new BitSet(new long[] { 4632380567931961952L });
  public static final BitSet FOLLOW_expr_in_forStmt988 =
      new BitSet(new long[] { 288230376151711744L });
  public static final BitSet FOLLOW_RPAREN_in_forStmt990 =
      new BitSet(new long[] { 4776496030885733088L });
  public static final BitSet FOLLOW_stmtBlock_in_forStmt994 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_expr_in_exprList1026 =
      new BitSet(new long[] { 2050L });
  public static final BitSet FOLLOW_COMMA_in_exprList1031 =
      new BitSet(new long[] { 4632380567931961952L });
  public static final BitSet FOLLOW_expr_in_exprList1035 =
      new BitSet(new long[] { 2050L });
  public static final BitSet FOLLOW_orExpr_in_expr1056 =
      new BitSet(new long[] { 9007199254740994L });
  public static final BitSet FOLLOW_QMARK_in_expr1059 =
      new BitSet(new long[] { 4632380567931961952L });
  public static final BitSet FOLLOW_orExpr_in_expr1063 =
      new BitSet(new long[] { 1024L });
  public static final BitSet FOLLOW_COLON_in_expr1065 =
      new BitSet(new long[] { 4632380567931961952L });
  public static final BitSet FOLLOW_orExpr_in_expr1069 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_andExpr_in_orExpr1093 =
      new BitSet(new long[] { 1125899906842626L });
  public static final BitSet FOLLOW_OR_in_orExpr1098 =
      new BitSet(new long[] { 4632380567931961952L });
  public static final BitSet FOLLOW_andExpr_in_orExpr1102 =
      new BitSet(new long[] { 1125899906842626L });
  public static final BitSet FOLLOW_eqneExpr_in_andExpr1136 =
      new BitSet(new long[] { 18L });
  public static final BitSet FOLLOW_AND_in_andExpr1141 =
      new BitSet(new long[] { 4632380567931961952L });
  public static final BitSet FOLLOW_eqneExpr_in_andExpr1145 =
      new BitSet(new long[] { 18L });
  public static final BitSet FOLLOW_instOfExpr_in_eqneExpr1174 =
      new BitSet(new long[] { 2199056810050L });
  public static final BitSet FOLLOW_eqneOp_in_eqneExpr1179 =
      new BitSet(new long[] { 4632380567931961952L });
  public static final BitSet FOLLOW_instOfExpr_in_eqneExpr1183 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_ltgtExpr_in_instOfExpr1203 =
      new BitSet(new long[] { 34359738370L });
  public static final BitSet FOLLOW_INSTANCEOF_in_instOfExpr1206 =
      new BitSet(new long[] { 4294967296L });
  public static final BitSet FOLLOW_id_in_instOfExpr1210 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_calcExpr_in_ltgtExpr1230 =
      new BitSet(new long[] { 2199560126466L });
  public static final BitSet FOLLOW_ltgtOp_in_ltgtExpr1235 =
      new BitSet(new long[] { 4632380567931961952L });
  public static final BitSet FOLLOW_calcExpr_in_ltgtExpr1239 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_multExpr_in_calcExpr1266 =
      new BitSet(new long[] { 2256197860196354L });
  public static final BitSet FOLLOW_plusMinus_in_calcExpr1273 =
      new BitSet(new long[] { 4632380567931961952L });
  public static final BitSet FOLLOW_multExpr_in_calcExpr1277 =
      new BitSet(new long[] { 2256197860196354L });
  public static final BitSet FOLLOW_signedExpr_in_multExpr1312 =
      new BitSet(new long[] { 52776558395394L });
  public static final BitSet FOLLOW_multDiv_in_multExpr1319 =
      new BitSet(new long[] { 4632380567931961952L });
  public static final BitSet FOLLOW_signedExpr_in_multExpr1323 =
      new BitSet(new long[] { 52776558395394L });
  public static final BitSet FOLLOW_posNeg_in_signedExpr1361 =
      new BitSet(new long[] { 4630124370071765600L });
  public static final BitSet FOLLOW_notExpr_in_signedExpr1367 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_notOp_in_notExpr1392 =
      new BitSet(new long[] { 4630124370071765536L });
  public static final BitSet FOLLOW_decExpr_in_notExpr1398 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_DEC_in_decExpr1420 =
      new BitSet(new long[] { 4630124370071749152L });
  public static final BitSet FOLLOW_incExpr_in_decExpr1425 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_incExpr_in_decExpr1437 =
      new BitSet(new long[] { 16386L });
  public static final BitSet FOLLOW_DEC_in_decExpr1441 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_INC_in_incExpr1465 =
      new BitSet(new long[] { 4630124352891879968L });
  public static final BitSet FOLLOW_derefExpr_in_incExpr1470 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_derefExpr_in_incExpr1482 =
      new BitSet(new long[] { 17179869186L });
  public static final BitSet FOLLOW_INC_in_incExpr1486 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_defrefList_in_derefExpr1507 =
      new BitSet(new long[] { 4630124352891879936L });
  public static final BitSet FOLLOW_castExpr_in_derefExpr1512 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_AT_in_defrefList1534 =
      new BitSet(new long[] { 34L });
  public static final BitSet FOLLOW_AT_in_defrefList1539 =
      new BitSet(new long[] { 34L });
  public static final BitSet FOLLOW_LPAREN_in_castExpr1561 =
      new BitSet(new long[] { 4294967296L });
  public static final BitSet FOLLOW_id_in_castExpr1565 =
      new BitSet(new long[] { 288230376151711744L });
  public static final BitSet FOLLOW_RPAREN_in_castExpr1567 =
      new BitSet(new long[] { 4630124351818138112L });
  public static final BitSet FOLLOW_computedExpr_in_castExpr1573 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_lambdaExpr_in_castExpr1583 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_atomExpr_in_computedExpr1606 =
      new BitSet(new long[] { 137440002050L });
  public static final BitSet FOLLOW_computedReferenceSeq_in_computedExpr1610 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_nullLiteral_in_atomExpr1635 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_boolLiteral_in_atomExpr1647 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_charLiteral_in_atomExpr1659 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_stringLiteral_in_atomExpr1671 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_integerLiteral_in_atomExpr1683 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_longLiteral_in_atomExpr1696 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_decimalLiteral_in_atomExpr1709 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_id_in_atomExpr1722 =
      new BitSet(new long[] { 1099511627778L });
  public static final BitSet FOLLOW_LPAREN_in_atomExpr1727 =
      new BitSet(new long[] { 4920610944083673696L });
  public static final BitSet FOLLOW_exprList_in_atomExpr1731 =
      new BitSet(new long[] { 288230376151711744L });
  public static final BitSet FOLLOW_RPAREN_in_atomExpr1734 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_NEW_in_atomExpr1745 =
      new BitSet(new long[] { 4294967296L });
  public static final BitSet FOLLOW_id_in_atomExpr1749 =
      new BitSet(new long[] { 1236950581248L });
  public static final BitSet FOLLOW_LPAREN_in_atomExpr1757 =
      new BitSet(new long[] { 4920610944083673696L });
  public static final BitSet FOLLOW_exprList_in_atomExpr1761 =
      new BitSet(new long[] { 288230376151711744L });
  public static final BitSet FOLLOW_RPAREN_in_atomExpr1764 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_LBRACE_in_atomExpr1775 =
      new BitSet(new long[] { 4632380567931961952L });
  public static final BitSet FOLLOW_calcExpr_in_atomExpr1779 =
      new BitSet(new long[] { 36028797018963968L });
  public static final BitSet FOLLOW_RBRACE_in_atomExpr1781 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_LBRACE_in_atomExpr1792 =
      new BitSet(new long[] { 36028797018963968L });
  public static final BitSet FOLLOW_RBRACE_in_atomExpr1794 =
      new BitSet(new long[] { 274877906944L });
  public static final BitSet FOLLOW_LCURLY_in_atomExpr1796 =
      new BitSet(new long[] { 4632380567931961952L });
  public static final BitSet FOLLOW_exprList_in_atomExpr1800 =
      new BitSet(new long[] { 72057594037927936L });
  public static final BitSet FOLLOW_RCURLY_in_atomExpr1802 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_LPAREN_in_atomExpr1814 =
      new BitSet(new long[] { 4776495756007826144L });
  public static final BitSet FOLLOW_singleStmt_in_atomExpr1818 =
      new BitSet(new long[] { 288230376151711744L });
  public static final BitSet FOLLOW_RPAREN_in_atomExpr1820 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_HASH_in_lambdaExpr1841 =
      new BitSet(new long[] { 274877906944L });
  public static final BitSet FOLLOW_LCURLY_in_lambdaExpr1843 =
      new BitSet(new long[] { 4776496039744103136L });
  public static final BitSet FOLLOW_lambdaParams_in_lambdaExpr1847 =
      new BitSet(new long[] { 4776496039744103136L });
  public static final BitSet FOLLOW_stmtList_in_lambdaExpr1852 =
      new BitSet(new long[] { 72057594037927936L });
  public static final BitSet FOLLOW_RCURLY_in_lambdaExpr1854 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_HASH_in_lambdaExpr1861 =
      new BitSet(new long[] { 4294967296L });
  public static final BitSet FOLLOW_id_in_lambdaExpr1865 =
      new BitSet(new long[] { 137440002048L });
  public static final BitSet FOLLOW_computedReferenceSeq_in_lambdaExpr1869 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_lambdaParamList_in_lambdaParams1890 =
      new BitSet(new long[] { 4398080065536L });
  /**
   * Follow set named for the EQ or MINUS choice in lambdaParams; that choice is checked by hand
   * with input.LA and consume, which take no follow set.
   */
  public static final BitSet FOLLOW_set_in_lambdaParams1892 =
      new BitSet(new long[] { 536870912L });
  public static final BitSet FOLLOW_GT_in_lambdaParams1900 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_lambdaParam_in_lambdaParamList1924 =
      new BitSet(new long[] { 2050L });
  public static final BitSet FOLLOW_COMMA_in_lambdaParamList1929 =
      new BitSet(new long[] { 4294967296L });
  public static final BitSet FOLLOW_lambdaParam_in_lambdaParamList1933 =
      new BitSet(new long[] { 2050L });
  public static final BitSet FOLLOW_id_in_lambdaParam1952 =
      new BitSet(new long[] { 4294967296L });
  public static final BitSet FOLLOW_id_in_lambdaParam1957 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_computedReference_in_computedReferenceSeq1985 =
      new BitSet(new long[] { 137440002050L });
  public static final BitSet FOLLOW_computedReference_in_computedReferenceSeq1992 =
      new BitSet(new long[] { 137440002050L });
  public static final BitSet FOLLOW_DOT_in_computedReference2009 =
      new BitSet(new long[] { 4294967296L });
  public static final BitSet FOLLOW_id_in_computedReference2013 =
      new BitSet(new long[] { 1099511627778L });
  public static final BitSet FOLLOW_LPAREN_in_computedReference2018 =
      new BitSet(new long[] { 4920610944083673696L });
  public static final BitSet FOLLOW_exprList_in_computedReference2022 =
      new BitSet(new long[] { 288230376151711744L });
  public static final BitSet FOLLOW_RPAREN_in_computedReference2025 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_LBRACE_in_computedReference2034 =
      new BitSet(new long[] { 4632380567931961952L });
  public static final BitSet FOLLOW_calcExpr_in_computedReference2038 =
      new BitSet(new long[] { 36028797018963968L });
  public static final BitSet FOLLOW_RBRACE_in_computedReference2040 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_NULL_in_nullLiteral2071 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_TRUE_in_boolLiteral2094 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_FALSE_in_boolLiteral2107 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_CHARACTER_in_charLiteral2130 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_QSTRING_in_stringLiteral2152 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_INT_in_integerLiteral2176 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_LONG_in_longLiteral2201 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_DECIMAL1_in_decimalLiteral2223 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_DECIMAL2_in_decimalLiteral2236 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_ID_in_id2257 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_GT_in_ltgtOp2279 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_GT_in_ltgtOp2292 =
      new BitSet(new long[] { 33554432L });
  public static final BitSet FOLLOW_EQ_in_ltgtOp2294 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_LT_in_ltgtOp2306 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_LT_in_ltgtOp2319 =
      new BitSet(new long[] { 33554432L });
  public static final BitSet FOLLOW_EQ_in_ltgtOp2321 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_EQ_in_eqneOp2344 =
      new BitSet(new long[] { 33554432L });
  public static final BitSet FOLLOW_EQ_in_eqneOp2346 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_LT_in_eqneOp2359 =
      new BitSet(new long[] { 536870912L });
  public static final BitSet FOLLOW_GT_in_eqneOp2361 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_BANG_in_eqneOp2365 =
      new BitSet(new long[] { 33554432L });
  public static final BitSet FOLLOW_EQ_in_eqneOp2367 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_PLUS_in_plusMinus2390 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_MINUS_in_plusMinus2402 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_PLUS_in_posNeg2423 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_MINUS_in_posNeg2435 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_MULT_in_multDiv2456 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_DIV_in_multDiv2468 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_MOD_in_multDiv2480 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_EQ_in_opEq2500 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_PLUSEQ_in_opEq2512 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_MINUSEQ_in_opEq2523 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_MULTEQ_in_opEq2534 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_DIVEQ_in_opEq2545 =
      new BitSet(new long[] { 2L });
  public static final BitSet FOLLOW_BANG_in_notOp2568 =
      new BitSet(new long[] { 2L });

}
