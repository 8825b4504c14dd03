/*
 * Builds the client's DSJI session: a new type manager loaded with the DSJI and client types, a
 * user variable scope, the grammar, and an evaluation context bound to this session. The parent
 * scope is then filled with the group client variables. Session lambdas come from the client
 * lambda set, and each session gets its own ClientDetails.
 */
package com.talbetor.jmx;

import com.talbetor.conf.ClientLambdas;
import com.talbetor.conf.ClientTypes;
import com.talbetor.conf.GroupClientVariables;
import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.DsjiTypes;
import com.melrotia.dsji.LambdaDescription;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.type.TypeManager;
import com.melrotia.dsji.util.DsjiGrammar;
import com.melrotia.polydsl.grammar.StatementException;

import java.util.Collection;

public class ClientDsjiSessionContext extends DsjiSessionContext {

	private final ClientDetails clientDetails = new ClientDetails(this);

	public ClientDsjiSessionContext()
		  throws StatementException {
		super(new TypeManager(), Variables.newUserScope(null), new DsjiGrammar());

		this.getTypeManager().addTypes(DsjiTypes.class);
		this.getTypeManager().addTypes(ClientTypes.class);

		// The evaluation context is set before the parent scope is initialised, because init is
		// given it.
		this.setEvaluationContext(new DsjiEvaluationContext(this));

		final Variables parentScope = this.getParentVariables();
		parentScope.init(this.getEvaluationContext(), GroupClientVariables.getVariables());
	}

	@Override
	public Collection<LambdaDescription> getSessionLambdas() { return ClientLambdas.getLambdas(); }

	public ClientDetails getClientDetails() { return this.clientDetails; }
}
