/*
 * Holds per-session state: the start time taken at construction, a user history and a name-keyed
 * map of grammars. The first grammar passed to the constructor is the default.
 */
package com.melrotia.polydsl.shell;

import com.google.common.collect.Maps;
import com.melrotia.polydsl.grammar.DslGrammar;

import java.util.Date;
import java.util.Map;

public class DslSessionContext {
    private final long startTime = System.currentTimeMillis();
    private final UserHistory userHistory = new UserHistory();
    private final Map<String, DslGrammar> grammarMap = Maps.newConcurrentMap();
    private final DslGrammar defaultGrammar;

    /**
     * At least one grammar is required, since grammars[0] is read first. Grammars with the same
     * name replace one another in the map, and the default is looked up by name. So if a later
     * grammar shares the first one's name, getDefaultGrammar returns the later one.
     */
    public DslSessionContext(final DslGrammar... grammars) {
        this.defaultGrammar = grammars[0];
        for (final DslGrammar grammar : grammars) {
            getGrammarMap().put(grammar.getName(), grammar);
        }
    }

    private String getDefaultGrammarName() {
        return this.defaultGrammar.getName();
    }

    private Map<String, DslGrammar> getGrammarMap() {
        return this.grammarMap;
    }

    public DslGrammar getDefaultGrammar() {
        return getGrammar(getDefaultGrammarName());
    }

    public DslGrammar getGrammar(final String name) {
        return getGrammarMap().get(name);
    }

    public long getStartTimeMillis() {
        return this.startTime;
    }

    public UserHistory getUserHistory() {
        return this.userHistory;
    }

    public Date getStartTime() {
        return new Date(getStartTimeMillis());
    }
}
