/*
 * Holds a fixed snapshot of run-wide settings and per-field format parameters keyed by stream
 * field name, for use by the multi-thread engine.
 */
package com.brabetor.di.engine.parallel;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.formats.FormatParameters;
import com.brabetor.di.formats.ParametersProvider;

import java.util.Map;

class ParametersProvidersForParallelRun implements ParametersProvider {

    private final int commitFrequency;
    private final boolean isBestEffort;
    private final Integer impactAnalysisMode;
    private final Map<String, FieldFormatParameters> parametersMap;

    ParametersProvidersForParallelRun(int commitFrequency, boolean isBestEffort, Integer impactAnalysisMode, Map<String, FieldFormatParameters> parametersMap) {
        this.commitFrequency = commitFrequency;
        this.isBestEffort = isBestEffort;
        this.impactAnalysisMode = impactAnalysisMode;

        this.parametersMap = parametersMap;
    }

    public FormatParameters getParameters() {
        // No format-level parameters object is exposed; per-field values come only through
        // getParameters(StreamField).
        return null;
    }

    public boolean shouldFailOnTrueDoubles() {
        // These settings are not carried into the snapshot, so any call is treated as a code error
        // and fails with InvalidCodeException.
        throw new InvalidCodeException("Should not be called from multi-thread DI engine");
    }

    public int getCommitFrequency() {
        return commitFrequency;
    }

    public boolean isBestEffort() {
        return isBestEffort;
    }

    public boolean isDebugMode() {
        throw new InvalidCodeException("Should not be called from multi-thread DI engine");
    }

    public Integer getImpactAnalysisMode() {
        return impactAnalysisMode;
    }

    public FieldFormatParameters getParameters(Dictionary.StreamField field) {
        // Lookup is by field name only, so stream fields that share a name share parameters; an
        // unknown name yields the NULL constant instead of null, so callers need no null check.
        FieldFormatParameters fieldFormatParameters = parametersMap.get(field.getName());
        if (fieldFormatParameters == null) {
            return FieldFormatParameters.NULL;
        } else {
            return fieldFormatParameters;
        }
    }

}
