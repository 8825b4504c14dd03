/*
 * Lexer for the DSJI language read by DsjiParser (grammar com/melrotia/dsji/grammar/Dsji.g).
 * Token numbers are taken from imports/Dsji.tokens, which lists the parser's own constants.
 * Two-character comparisons (==, !=, <>, >=, <=) and the lambda arrows (->, =>) are matched by the
 * parser as two tokens, so they are not tokens here.
 */
lexer grammar DsjiLexer;

options {
    tokenVocab = Dsji;
}

@header {
package com.melrotia.dsji.grammar;

import com.melrotia.polydsl.grammar.DslLexerRecognitionException;
import com.melrotia.polydsl.util.DslUtils;
}

@members {
    /**
     * A lexer error ends the parse like the parser's own errors do, instead of being printed and
     * skipped.
     */
    @Override
    public void reportError(final RecognitionException e) {
        throw new DslLexerRecognitionException(e, e.getMessage());
    }
}

// Keywords come before ID so that a whole keyword is not read as an identifier.
BREAK       : 'break';
CONTINUE    : 'continue';
ELSE        : 'else';
FALSE       : 'false';
FOR         : 'for';
IF          : 'if';
INSTANCEOF  : 'instanceof';
NEW         : 'new';
NULL        : 'null';
RETURN      : 'return';
TRUE        : 'true';

EOFTOKEN    : '$EOF$';

AND         : '&&';
OR          : '||';
INC         : '++';
DEC         : '--';
PLUSEQ      : '+=';
MINUSEQ     : '-=';
MULTEQ      : '*=';
DIVEQ       : '/=';

BANG        : '!';
AT          : '@';
HASH        : '#';
QMARK       : '?';
COLON       : ':';
COMMA       : ',';
SEMI        : ';';
DOT         : '.';
LPAREN      : '(';
RPAREN      : ')';
LBRACE      : '[';
RBRACE      : ']';
LCURLY      : '{';
RCURLY      : '}';
EQ          : '=';
GT          : '>';
LT          : '<';
PLUS        : '+';
MINUS       : '-';
MULT        : '*';
DIV         : '/';
MOD         : '%';

LONG        : DIGIT+ ('l' | 'L');
DECIMAL1    : DIGIT+ '.' DIGIT*;
DECIMAL2    : '.' DIGIT+;
INT         : DIGIT+;

ID          : (CHAR | UL) (CHAR | UL | DIGIT)*;

// The token text is the decoded content, without the quotes.
QSTRING
@init {
    final StringBuilder buf = new StringBuilder();
}
    : DQUOTE
      ( e=ESC_SEQ { buf.append(DslUtils.decodeEscapedChar($e.text)); }
      | c=DQCHAR { buf.append($c.text); }
      )*
      DQUOTE { setText(buf.toString()); }
    ;

// Any length is lexed; CharacterLiteral rejects a text that is not one character.
CHARACTER
@init {
    final StringBuilder buf = new StringBuilder();
}
    : SQUOTE
      ( e=ESC_SEQ { buf.append(DslUtils.decodeEscapedChar($e.text)); }
      | c=SQCHAR { buf.append($c.text); }
      )*
      SQUOTE { setText(buf.toString()); }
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
    : '\\' ('b' | 't' | 'n' | 'f' | 'r' | '"' | '\'' | '\\' | '.')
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
