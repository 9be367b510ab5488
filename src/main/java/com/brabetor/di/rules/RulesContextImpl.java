/*
 * Holds the database, the current line's value provider, the followup handler and the parameters
 * provider given to rules, and hands back each one unchanged from its getter.
 */
package com.brabetor.di.rules;

import com.brabetor.core.sql.Db;
import com.brabetor.di.engine.dis.FormatedDataValueProvider;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.formats.ParametersProvider;

public class RulesContextImpl implements RulesManager.RulesContext {

    private final Db optimizedDb;
    private final FormatedDataValueProvider formatedDataValueProvider;
    private final FollowupHandler followupHandler;
    private final ParametersProvider paramProvider;

    public RulesContextImpl(Db optimizedDb, FormatedDataValueProvider formatedDataValueProvider, FollowupHandler followupHandler, ParametersProvider paramProvider) {
        this.optimizedDb = optimizedDb;
        this.formatedDataValueProvider = formatedDataValueProvider;
        this.followupHandler = followupHandler;
        this.paramProvider = paramProvider;
    }

    public Db getDb() {
        return optimizedDb;
    }

    public FollowupHandler getFollowupHandler() {
        return followupHandler;
    }

    public ParametersProvider getParametersProvider() {
        return paramProvider;
    }

    /**
     * The current DIS line is the formatted data value provider supplied at construction, exposed
     * under the name RulesContext uses.
     */
    public FormatedDataValueProvider getCurrentDISLine() {
        return formatedDataValueProvider;
    }
}
