/*
 * Reads instrument check templates, rules, their XML forms and the template-rule links in one
 * operation. It sends an empty argument array. The reply is decoded against five registered types
 * into one MoList, which callers get from getResults once processOperationResult has run.
 */
package com.brabetor.interfaces.checks.operations;

import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.builders.ObjectTypeRepositoryBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckRuleType;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckRuleXmlType;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckTemplateRuleAssocXmlType;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckTemplateType;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckTemplateXmlType;

/**
 * Reads every instrument check template and rule, with their XML views and the template-rule
 * associations, in one list. The operation takes no arguments.
 */
public class ReadInstrumentCheckTemplateOperationContext extends AbstractMoOperationContext {

    private final MoList results = new MoList();

    public ReadInstrumentCheckTemplateOperationContext(final MoOperationErrorCallback errorCallback) {
        super(OperationConstants.READ_INSTRUMENT_CHECK_TEMPLATES, errorCallback);
    }

    @Override
    public void processOperationResult(final byte[] result) {
        // Objects of all five types end up mixed in the one results list; a caller tells them
        // apart by their type.
        final ObjectTypesRepository repository = ObjectTypeRepositoryBuilder.init().add(InstrumentCheckTemplateType.INSTANCE)
                .add(InstrumentCheckTemplateXmlType.INSTANCE).add(InstrumentCheckTemplateRuleAssocXmlType.INSTANCE)
                .add(InstrumentCheckRuleType.INSTANCE).add(InstrumentCheckRuleXmlType.INSTANCE).getRepository();

        SerializationUtils.deserializeFromByteArray(result, objectInputStream -> {
            // Cleared first, so a repeated read replaces the earlier objects instead of adding to
            // them.
            results.clear();
            // deserialize is called at least once, and blocks are read until it returns false.
            boolean hasContent = true;
            while (hasContent) {
                hasContent = MoSerializer.deserialize(objectInputStream, repository, results);
            }
        });
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        // An empty array rather than null: the operation has nothing to send.
        return new byte[0];
    }

    public MoList getResults() {
        return results;
    }
}
