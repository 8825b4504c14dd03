package com.talbetor.jmx;

import com.google.common.collect.Lists;
import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.polydsl.shell.DslCommandLine;
import com.melrotia.polydsl.shell.PromptSource;
import com.melrotia.polydsl.stmt.HistoryStatement;

import java.util.List;

/**
 * Shell command line whose user context is a UserSessionContext.
 */
public class CommandLine
	extends DslCommandLine {

	public CommandLine(final DsjiEvaluationContext evalContext, final PromptSource promptSource, boolean isMultiLine) {
		super(evalContext, promptSource, isMultiLine, true);
	}

	@Override
	public UserSessionContext getUserContext() {
		// Assumes the evaluation context was built with a UserSessionContext; any other type fails
		// here with ClassCastException.
		return (UserSessionContext) super.getUserContext();
	}

	@Override
	protected List<List<String>> getCompletions() {
		// Tab completion offers only history statement entries.
		final List<List<String>> vals = Lists.newArrayList();
		vals.add(HistoryStatement.getCompletions());
		return vals;
	}
}
