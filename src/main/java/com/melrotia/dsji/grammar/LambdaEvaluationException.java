package com.melrotia.dsji.grammar;

/**
 * Signals a failure while evaluating a lambda.
 */
public class LambdaEvaluationException
        extends DsjiStatementException {

	private static final long serialVersionUID = 6963643474545042050L;

	/**
	 * @param message the message to display with the exception 
	 */
	public LambdaEvaluationException(String message) {
		super(message);
	}

}
