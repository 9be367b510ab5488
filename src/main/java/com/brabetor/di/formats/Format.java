/*
 * Declares what a data format offers: names, activated rules with their parameters, impacted
 * stream fields and their column positions, optional processes for several stages, and read. read
 * fills a FormatedDataContainer from a Source while reporting to a FollowupHandler.
 * AdditionnalProcess is the immutable value the stage getters return.
 */
package com.brabetor.di.formats;

import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.engine.extractor.FormatedDataContainer;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.rules.Rule;
import com.brabetor.di.rules.RuleKey;
import com.brabetor.di.sources.Source;

import java.util.List;

public interface Format extends ParametersProvider
{
    String getName();

    String getStreamName();

    RuleKey[] getActivatedRules();

    List<Rule.RuleParameter> getRuleParameters(RuleKey ruleKey);

    Dictionary.StreamField[] getImpactedStreamFields();

    boolean hasColumnPosition(Dictionary.StreamField streamField);

    int getColumnPosition(Dictionary.StreamField streamField);

    AdditionnalProcess getPreExtractAdditionnalProcess();

    AdditionnalProcess getPreTranscoAdditionnalProcess();

    AdditionnalProcess getPreLoadAdditionnalProcess();

    AdditionnalProcess getEndAdditionnalProcess();

    AdditionnalProcess getAfterCommitAdditionnalProcess();

    /**
     * Callers must catch or declare both checked exceptions, one for an invalid format and one for
     * a stop of extraction.
     */
    int read(Source source, FormatedDataContainer dataContainer, FollowupHandler followupHandler)
        throws InvalidFormatException, FormatedDataContainer.StopExtractingException;

    boolean allowsParallelRuns();

    boolean shouldFailOnEmptySource();

    /**
     * Checked exception with only the implicit no-argument constructor, so it carries no message.
     */
    class InvalidFormatException extends Exception
    {
    }

    class AdditionnalProcess
    {
        /**
         * Boxed, so unlike stopOnError it can hold null.
         */
        private final Integer treatmentDefId;
        private final String treatmentDefCode;
        private final boolean stopOnError;
        private final String builtinProcessId;

        /**
         * Package-private, so only code in com.brabetor.di.formats creates instances, and since
         * every field is final a built process never changes.
         */
        AdditionnalProcess(
            final Integer treatmentDefId, final String treatmentDefCode, final boolean stopOnError,
            final String builtinProcessId
            )
        {
            this.treatmentDefId = treatmentDefId;
            this.treatmentDefCode = treatmentDefCode;
            this.stopOnError = stopOnError;
            this.builtinProcessId = builtinProcessId;
        }

        public boolean isStopOnError()
        {
            return stopOnError;
        }

        public Integer getTreatmentDefId()
        {
            return treatmentDefId;
        }

        public String getTreatmentDefCode()
        {
            return treatmentDefCode;
        }

        public String getBuiltinProcessId()
        {
            return builtinProcessId;
        }
    }
}
