/*
 * Bundles the services and identifiers a load needs while it processes the lines of one stream,
 * and tracks which stream fields failed on the current line. Callers of getOptimizedDb get the
 * database wrapped in a NextIdOptimizedDelegatingDb, while the audit comment provider and the
 * auto-increment transco are built on the plain db passed in. Callers mark failures with
 * fieldHasAnError, query them with isErroneousField, and call lineIsFinished before the next line.
 * close must run at the end to close the auto-increment transco.
 */
package com.brabetor.di.engine.load.dispatching;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.NextIdOptimizedDelegatingDb;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.engine.load.audit.AuditCommentCreatorAndIdProvider;
import com.brabetor.di.engine.load.transcos.AutoIncrementTransco;
import com.brabetor.di.engine.load.transcos.AutoIncrementTranscoFactory;
import com.brabetor.di.engine.transcos.TranscoValuesHolder;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.formats.ParametersProvider;
import com.brabetor.di.rules.RulesManager;

import java.util.HashSet;
import java.util.Set;

public class CurrentLineContext implements AutoCloseable{

    /**
     * Per-line state: because it is a set, reporting the same field twice is harmless, and it
     * stays filled until lineIsFinished clears it.
     */
    private final Set<Dictionary.StreamField> erroneousStreamField = new HashSet<>();
    private final Db optimizedDb;
    private final FollowupHandler followupHandler;
    private final AuditCommentCreatorAndIdProvider commentCreatorAndIdProvider;
    private final ParametersProvider paramProvider;
    private final RulesManager rulesManager;
    private final int userId;
    private final Integer sessionId;
    private final AutoIncrementTransco autoIncrementTransco;
    private final TranscoValuesHolder transcoValuesHolder;
    private final Dictionary.Stream stream;

    public CurrentLineContext(Dictionary.Stream stream, FollowupHandler followupHandler, TranscoValuesHolder transcoValuesHolder, Db db, ParametersProvider paramProvider, RulesManager rulesManager, int userId, Integer sessionId) {
        // Created once per context, so its comment-id cache lasts as long as the context and each
        // comment text is inserted once across all lines.
        this.commentCreatorAndIdProvider = new AuditCommentCreatorAndIdProvider(db);
        this.paramProvider = paramProvider;
        this.rulesManager = rulesManager;
        this.userId = userId;
        this.sessionId = sessionId;
        this.autoIncrementTransco = AutoIncrementTranscoFactory.create(stream, db);
        this.stream = stream;
        this.optimizedDb = new NextIdOptimizedDelegatingDb(db);
        this.followupHandler = followupHandler;
        this.transcoValuesHolder = transcoValuesHolder;
    }

    public void fieldHasAnError(Dictionary.StreamField streamField) {
        erroneousStreamField.add(streamField);
    }

    public boolean isErroneousField(Dictionary.StreamField streamField) {
        return erroneousStreamField.contains(streamField);
    }

    public Db getOptimizedDb() {
        return optimizedDb;
    }

    public int getUserId() {
        return this.userId;
    }

    public Integer getSessionId() {
        return this.sessionId;
    }

    public FollowupHandler getFollowupHandler() {
        return followupHandler;
    }

    public AuditCommentCreatorAndIdProvider getCommentCreatorAndIdProvider() {
        return commentCreatorAndIdProvider;
    }

    public void lineIsFinished() {
        // Without this call, errors from one line would still be reported by isErroneousField on
        // the following lines.
        this.erroneousStreamField.clear();
    }

    public Dictionary.Stream getStream() {
        return stream;
    }

    public AutoIncrementTransco getAutoIncrementTransco() {
        return autoIncrementTransco;
    }

    public TranscoValuesHolder getTranscoValuesHolder() {
        return transcoValuesHolder;
    }

    public boolean isAutoIncrementId() {
        return stream.isAutoIncrementId();
    }

    public ObjectType getMainDrimTableType() {
        return stream.getMainDrimType();
    }

    public ParametersProvider getParamProvider() {
        return paramProvider;
    }

    public RulesManager getRulesManager() {
        return rulesManager;
    }

    @Override
    public void close() {
        // Only the auto-increment transco is closed; the Db and the other services passed in are
        // not closed here.
        autoIncrementTransco.close();
    }
}
