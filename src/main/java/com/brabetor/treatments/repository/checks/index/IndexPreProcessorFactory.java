/*
 * Chooses, for each treatment object, which sequence pre-processor to build: a lot-based one when
 * the object carries an index-lot id, and otherwise one over all indexes. The fields and the
 * signature id are fixed at construction by the treatment type that registers the factory.
 */
package com.brabetor.treatments.repository.checks.index;

import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencePreProcessorFactory;
import com.brabetor.treatments.repository.processor.AllIndexesPreProcessor;
import com.brabetor.treatments.repository.processor.IndexLotPreProcessor;
import com.brabetor.treatments.repository.processor.MessageCollector;
import com.brabetor.treatments.taskFunctor.TaskFunctorFactoryRepository;
import com.brabetor.treatments.taskFunctor.TaskFunctorRepository;

public class IndexPreProcessorFactory implements SequencePreProcessorFactory {

    private final LinkField indexField;
    private final LinkField indexLotField;
    /**
     * Signature id handed to IndexLotPreProcessor; it is not used on the all-indexes path.
     */
    private final int signatureId;

    public IndexPreProcessorFactory(LinkField indexField, LinkField indexLotField, int signatureId) {
        this.indexField = indexField;
        this.indexLotField = indexLotField;
        this.signatureId = signatureId;
    }

    @Override
    public SequencePreProcessor create(ManagedObject treatmentMo, ServicesRepository servicesRepository, Db db, TaskFunctorRepository taskFunctorRepository, TaskFunctorFactoryRepository taskFunctorFactoryRepository, MessageCollector messageCollector) {
        // Only the lot field is read. A non-null lot id selects the lot pre-processor even if
        // INDEX_ID is also set, and the index value itself is never inspected here.
        Integer indexLotId = treatmentMo.get(indexLotField);
        if (indexLotId != null) {
            return new IndexLotPreProcessor(indexLotField, indexField, signatureId, servicesRepository, db);
        } else {
            return new AllIndexesPreProcessor(indexField, db);
        }
    }
}
