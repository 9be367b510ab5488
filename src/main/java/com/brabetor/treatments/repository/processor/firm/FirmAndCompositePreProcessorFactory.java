/*
 * Picks which pre-processor, if any, expands a treatment record into a sequence, based on which of
 * its firm, composite and composite-lot links are set. A firm without a composite selects the
 * firm-level expansion. Otherwise a set composite lot selects the lot expansion. Otherwise a
 * composite equal to the all-composites marker selects that expansion. Every other combination
 * yields null, and the constructor settings are passed unchanged to whichever pre-processor is
 * built.
 */
package com.brabetor.treatments.repository.processor.firm;

import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencePreProcessorFactory;
import com.brabetor.treatments.repository.processor.MessageCollector;
import com.brabetor.treatments.repository.processor.portfolio.AllCompositePreProcessor;
import com.brabetor.treatments.repository.processor.portfolio.CompositeLotPreProcessor;
import com.brabetor.treatments.taskFunctor.TaskFunctorFactoryRepository;
import com.brabetor.treatments.taskFunctor.TaskFunctorRepository;

public class FirmAndCompositePreProcessorFactory implements SequencePreProcessorFactory {

    private final LinkField firmField;
    private final LinkField compositeField;
    private final LinkField compositeLotField;
    private final int signatureCompositeId;
    private final boolean withAdministrative;

    public FirmAndCompositePreProcessorFactory(LinkField firmField, LinkField compositeField, LinkField compositeLotField, int signatureCompositeId, boolean withAdministrative) {
        this.firmField = firmField;
        this.compositeField = compositeField;
        this.compositeLotField = compositeLotField;
        this.signatureCompositeId = signatureCompositeId;
        this.withAdministrative = withAdministrative;
    }

    @Override
    public SequencePreProcessor create(ManagedObject treatmentMo, ServicesRepository servicesRepository, Db db, TaskFunctorRepository provider,
                                       TaskFunctorFactoryRepository taskFunctorFactoryRepository, MessageCollector messageCollector) {
        // The firm test runs first, so a record with a firm, no composite and a composite lot
        // still gets the firm expansion, not the lot one.
        if (treatmentMo.get(firmField) != null && treatmentMo.get(compositeField) == null) {
            return new FirmSequencePreProcessor(firmField, compositeField, signatureCompositeId, withAdministrative, db);
        } else if (treatmentMo.get(compositeLotField) != null) {
            return new CompositeLotPreProcessor(compositeLotField, compositeField, signatureCompositeId, withAdministrative, db);
        } else {
            // Reached when no firm is set, or when a firm and a composite are both set and no lot
            // is present.
            Integer compositeId = treatmentMo.get(compositeField);
            if(compositeId != null && GipsCompositeType.ALL_COMPOSITES.equals(compositeId)) {
                return new AllCompositePreProcessor(compositeField, withAdministrative, db);
            }
        }
        // Null means no expansion, for example when the composite is empty or is a specific
        // composite id rather than the all-composites marker.
        return null;
    }

}
