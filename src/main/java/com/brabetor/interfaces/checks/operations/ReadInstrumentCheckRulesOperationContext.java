/*
 * Asks for the instrument check rules that apply on one date and decodes the reply into three
 * object lists and two count maps. The date travels through the nested Arguments, whose serialise
 * method and byte-array constructor write and read it as a single object. processOperationResult
 * reads rules, templates and template results in a fixed order, with one MoSerializer.deserialize
 * call each, and then reads the two maps. Callers read all of this through the getters afterwards.
 */
package com.brabetor.interfaces.checks.operations;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.builders.ObjectTypeRepositoryBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckRuleXmlType;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckTemplateType;
import com.brabetor.metamodel.instrument.checks.utils.RuleIdAndTemplateResultId;
import com.brabetor.metamodel.results.instrument.InstrumentCheckTemplateResultType;

import java.util.Date;
import java.util.HashMap;

public class ReadInstrumentCheckRulesOperationContext extends AbstractMoOperationContext {

    private final MoList ruleMos = new MoList();
    private final MoList templateMos = new MoList();
    private final MoList templateResultMos = new MoList();
    private final Date date;
    /**
     * Both maps stay null until processOperationResult has run, so a getter called earlier returns
     * null.
     */
    private HashMap<RuleIdAndTemplateResultId, Integer> resultsNumberByRuleIdAndTemplateResultId;
    private HashMap<Integer, Integer> resultsNumberByTemplateResultId;


    public ReadInstrumentCheckRulesOperationContext(final Date date, final MoOperationErrorCallback errorCallback) {
        super(OperationConstants.READ_INSTRUMENT_CHECK_RULES, errorCallback);
        this.date = date;
    }

    @Override
    public void processOperationResult(final byte[] result) {
        // Registers exactly the three types read below: rules, templates and template results.
        final ObjectTypesRepository repository = ObjectTypeRepositoryBuilder.init().add(InstrumentCheckRuleXmlType.INSTANCE)
                .add(InstrumentCheckTemplateType.INSTANCE).add(InstrumentCheckTemplateResultType.INSTANCE).getRepository();

        SerializationUtils.deserializeFromByteArray(result, inputStream -> {
            // There is one deserialize call per list, so each section of the reply lands in its
            // own list. An extra or missing section would shift the following reads into the wrong
            // list and into the map reads.
            MoSerializer.deserialize(inputStream, repository, ruleMos);
            MoSerializer.deserialize(inputStream, repository, templateMos);
            MoSerializer.deserialize(inputStream, repository, templateResultMos);

            // The map keyed by template result id comes before the map keyed by rule and template
            // result id. Both casts are unchecked, so a map with other key or value types only
            // fails when an entry is used.
            resultsNumberByTemplateResultId = (HashMap<Integer, Integer>) inputStream.readObject();
            resultsNumberByRuleIdAndTemplateResultId = (HashMap<RuleIdAndTemplateResultId, Integer>) inputStream.readObject();
        });
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        return new Arguments(date).serialise();
    }

    public MoList getRuleMos() {
        return ruleMos;
    }

    public MoList getTemplateMos() {
        return templateMos;
    }

    public MoList getTemplateResultMos() {
        return templateResultMos;
    }

    /**
     * Returns the field itself rather than a copy, so changes a caller makes to the map are
     * visible through this context.
     */
    public HashMap<RuleIdAndTemplateResultId, Integer> getResultsNumberByRuleIdAndTemplateResultId() {
        return resultsNumberByRuleIdAndTemplateResultId;
    }

    public HashMap<Integer, Integer> getResultsNumberByTemplateResultId() {
        return resultsNumberByTemplateResultId;
    }

    public static class Arguments {
        private Date date;

        public Arguments(final Date date) {
            this.date = date;
        }

        /**
         * Reads back the single Date that serialise writes, so both sides must stay one object
         * long.
         */
        public Arguments(final byte[] args) {
            SerializationUtils.deserializeFromByteArray(args, inputStream -> {
                date = (Date) inputStream.readObject();
            });
        }

        public Date getDate() {
            return date;
        }

        byte[] serialise() throws InvalidDataException {
            return SerializationUtils.serializeInByteArray(objectOutputStream -> {
                objectOutputStream.writeObject(date);
            });
        }
    }
}
