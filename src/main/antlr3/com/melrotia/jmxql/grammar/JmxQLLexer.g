/*
 * Lexer for the JmxQL filter language read by JmxQLParser (grammar com/melrotia/jmxql/grammar/JmxQL.g).
 * Token numbers are taken from imports/JmxQL.tokens, which lists the parser's own constants.
 * Each keyword is accepted all lower case (L_x) or all upper case (U_x). COLON, SEMI, QMARK and the
 * brackets are lexed only so that the parser rejects them.
 */
lexer grammar JmxQLLexer;

options {
    tokenVocab = JmxQL;
}

@header {
package com.melrotia.jmxql.grammar;

import com.melrotia.jmxql.JmxQLGrammar;
import com.melrotia.jmxql.JmxQLLexerRecognitionException;
}

@members {
    /**
     * A lexer error ends the parse like the parser's own errors do, instead of being printed and
     * skipped.
     */
    @Override
    public void reportError(final RecognitionException e) {
        throw new JmxQLLexerRecognitionException(e, e.getMessage());
    }
}

// Keywords come before ID so that a whole keyword is not read as an identifier.
L_AND       : 'and';
L_BEGINS    : 'begins';
L_BETWEEN   : 'between';
L_CONTAINS  : 'contains';
L_ENDS      : 'ends';
L_FALSE     : 'false';
L_IN        : 'in';
L_INSTOF    : 'instanceof';
L_LIKE      : 'like';
L_NOT       : 'not';
L_NULL      : 'null';
L_OR        : 'or';
L_TRUE      : 'true';
L_WITH      : 'with';

U_AND       : 'AND';
U_BEGINS    : 'BEGINS';
U_BETWEEN   : 'BETWEEN';
U_CONTAINS  : 'CONTAINS';
U_ENDS      : 'ENDS';
U_FALSE     : 'FALSE';
U_IN        : 'IN';
U_INSTOF    : 'INSTANCEOF';
U_LIKE      : 'LIKE';
U_NOT       : 'NOT';
U_NULL      : 'NULL';
U_OR        : 'OR';
U_TRUE      : 'TRUE';
U_WITH      : 'WITH';

EOFTOKEN    : '$EOF$';

BANG        : '!';
COMMA       : ',';
DOT         : '.';
EQ          : '=';
GT          : '>';
LT          : '<';
PLUS        : '+';
MINUS       : '-';
STAR        : '*';
DIV         : '/';
MOD         : '%';
LPAREN      : '(';
RPAREN      : ')';
COLON       : ':';
SEMI        : ';';
QMARK       : '?';
LBRACE      : '[';
RBRACE      : ']';
LCURLY      : '{';
RCURLY      : '}';

LONG        : DIGIT+ ('l' | 'L');
DECIMAL1    : DIGIT+ '.' DIGIT*;
DECIMAL2    : '.' DIGIT+;
INT         : DIGIT+;

ID          : (CHAR | UL) (CHAR | UL | DIGIT)*;

// Double or single quotes; the token text is the decoded content, without the quotes.
QSTRING
@init {
    final StringBuilder buf = new StringBuilder();
}
    : ( DQUOTE
        ( e=ESC_SEQ { buf.append(JmxQLGrammar.decodeEscapedChar($e.text)); }
        | c=DQCHAR { buf.append($c.text); }
        )*
        DQUOTE
      | SQUOTE
        ( e=ESC_SEQ { buf.append(JmxQLGrammar.decodeEscapedChar($e.text)); }
        | c=SQCHAR { buf.append($c.text); }
        )*
        SQUOTE
      )
      { setText(buf.toString()); }
    ;

WS          : (' ' | '\t' | '\r' | '\n')+ { $channel = HIDDEN; };

COMMENT
    : '//' ~('\n' | '\r')* '\r'? '\n' { $channel = HIDDEN; }
    | '/*' (options { greedy = false; } : .)* '*/' { $channel = HIDDEN; }
    ;

fragment CHAR        : 'a'..'z' | 'A'..'Z';
fragment UL          : '_';
fragment DIGIT       : '0'..'9';
fragment DQUOTE      : '"';
fragment SQUOTE      : '\'';
fragment DQCHAR      : ~('"' | '\\');
fragment SQCHAR      : ~('\'' | '\\');
fragment HEX_DIGIT   : '0'..'9' | 'a'..'f' | 'A'..'F';

fragment
ESC_SEQ
    : '\\' ('b' | 't' | 'n' | 'f' | 'r' | '"' | '\'' | '\\')
    | UNICODE_ESC
    | OCTAL_ESC
    ;

fragment
OCTAL_ESC
    : '\\' ('0'..'3') ('0'..'7') ('0'..'7')
    | '\\' ('0'..'7') ('0'..'7')
    | '\\' ('0'..'7')
    ;

fragment
UNICODE_ESC
    : '\\' 'u' HEX_DIGIT HEX_DIGIT HEX_DIGIT HEX_DIGIT
    ;
