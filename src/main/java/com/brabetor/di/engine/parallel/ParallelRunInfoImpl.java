/*
 * Wraps a format-and-source pair, a stream and a database so the parallel engine can ask for the
 * execution mode, whether parallel runs are allowed and whether the stream touches instrument
 * data, and can build preprocessor contexts. The constructor computes a source context at once,
 * and only multi-session clustered mode yields one. The first source's type chooses it: CSV or XML
 * gives a file-based context over all sources, and SQL gives a context built by running the
 * sub-query. A MessageException while reading sources is kept as a functional message instead of
 * being thrown, and both the context and that message go into each preprocessor context.
 */
package com.brabetor.di.engine.parallel;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.sql.Db;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.formats.xml.FormatAndSource;
import com.brabetor.di.sources.Source;
import com.brabetor.di.sources.SourceType;
import com.brabetor.metamodel.di.DIExecutionMode;
import com.brabetor.metamodel.instrument.InstrumentType;

/**
 * Information used by the parallel grid engine
 *
 */
public class ParallelRunInfoImpl implements ParallelRunInfo {
    private final FormatAndSource formatAndSource;
    private final Dictionary.Stream stream;
    private final Db db;
    /**
     * Not final because getSourceContext sets it during construction; it stays null unless reading
     * the sources failed.
     */
    private Message message;
    private final SourceContext sourceContext;

    public ParallelRunInfoImpl(FormatAndSource formatAndSource, Dictionary.Stream stream, Db db) {
        this.formatAndSource = formatAndSource;
        this.stream = stream;
        this.db = db;
        // Must come after the other assignments, since getSourceContext reads formatAndSource and
        // db and may set message.
        this.sourceContext= getSourceContext();
    }

    public DIExecutionMode getExecutionMode() {
        return formatAndSource.getExecutionMode();
    }

    public boolean allowsParallelRuns() {
        return formatAndSource.getFormat().allowsParallelRuns();
    }

    public boolean isStreamOnSecurity() {
        // True when the stream's main type is the instrument type, or when any impacted stream
        // field targets a field of that type; the first match returns.
        if (InstrumentType.INSTANCE.equals(stream.getMainDrimType())) {
            return true;
        }
        for (Dictionary.StreamField streamField : formatAndSource.getFormat().getImpactedStreamFields()) {
            for (Field field : streamField.getTargetedDrimFields()) {
                if (InstrumentType.INSTANCE.equals(field.getObjectType())) {
                    return true;
                }
            }
        }

        return false;
    }

    public DataImportPreprocessorContextImpl getPreprocessorContext() {
        // A new context on each call, sharing the same source context and message, either of which
        // may be null.
        return new DataImportPreprocessorContextImpl( sourceContext , message);
    }

    private SourceContext getSourceContext() {
        if (getExecutionMode() != DIExecutionMode.MULTI_SESSIONS_CLUSTERED) {
            return null;
        }
        try {
            Source[] sources = formatAndSource.getDataImportSources();
            // No sources means no context, which also keeps sources[0] below from going out of
            // bounds.
            if (sources.length == 0) {
                return null;
            }
            Source first = sources[0];
            // Only the first source's type is checked, yet the file context receives the whole
            // array.
            if (first.getSourceType() == SourceType.CSV || first.getSourceType() == SourceType.XML) {
                return new FileSource(sources);
            } else if (first.getSourceType() == SourceType.SQL) {
                return new SqlSourceContext(first, db);

            } else {
                return null;
            }
        } catch (MessageException e) {
            // The failure is recorded rather than rethrown, so construction still succeeds with a
            // null context.
            this.message = e.getFunctionalMessage();
            return null;
        }
    }
}
