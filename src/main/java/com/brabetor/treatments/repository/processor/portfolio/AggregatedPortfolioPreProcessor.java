/*
 * Splits one treatment on an aggregated portfolio into parallel treatments, one per child
 * portfolio in its composition at the calculation date. resolve reads the portfolio id and date
 * from the treatment object and loads the portfolio name, which labels the sequence. It fetches
 * the child ids through getPortfolioIds and adds one cloned treatment per child to a single
 * parallel block. Instances come only from the static create factory and hold the two field
 * descriptors and the database, which are fixed at construction.
 */
package com.brabetor.treatments.repository.processor.portfolio;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.metamodel.portfolio.PortfolioCompositionType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.treatments.ParallelTreatments;
import com.brabetor.treatments.Sequence;
import com.brabetor.treatments.SequenceBuilder;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencialTreatments;

import java.util.Date;
import java.util.List;

public class AggregatedPortfolioPreProcessor implements SequencePreProcessor {

    /**
     * Field of the treatment object that holds the aggregated portfolio id on input and the child
     * portfolio id on each generated treatment.
     */
    private final LinkField portfIdField;
    private final Db db;
    /**
     * Field of the treatment object that holds the date used to pick the portfolio composition.
     */
    private final DateField calculDateField;

    public static AggregatedPortfolioPreProcessor create(LinkField portfIdField,
            DateField calculDateField,
            Db db) {
        return new AggregatedPortfolioPreProcessor(portfIdField, calculDateField, db);
    }

    private AggregatedPortfolioPreProcessor(LinkField portfIdField,
            DateField calculDateField,
            Db db) {
        this.calculDateField = calculDateField;
        this.portfIdField = portfIdField;
        this.db = db;
    }

    /**
     * Reads the portfolio id and calculation date from treatmentMo; userId is not used here, since
     * the child ids come from the composition without any per-user filter.
     */
    @Override
    public Sequence resolve(ManagedObject treatmentMo, Long taskExecId, int userId) throws MessageException {
        Integer aggregatedPtfId = treatmentMo.get(portfIdField);
        Date calculDate = treatmentMo.get(calculDateField);
        // Selects only the NAME column of the portfolio whose ID matches, expecting exactly one
        // row through executeAsUniqueMo.
        ManagedObject aggregatedPtfMo = db.getQueryBuilder(PortfolioType.INSTANCE, Constraints.equal(PortfolioType.ID, aggregatedPtfId)).select(PortfolioType.NAME).getQuery().executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
        String aggregatedPtfName = aggregatedPtfMo.get(PortfolioType.NAME);
        // The portfolio name becomes the label of the whole sequence, so the children appear under
        // their aggregate.
        SequencialTreatments sequencialTreatments = SequenceBuilder.init(aggregatedPtfName, treatmentMo, taskExecId);
        ParallelTreatments parallelTreatments = sequencialTreatments.inParallel();
        List<Integer> portfolioIds = this.getPortfolioIds(aggregatedPtfId, calculDate);
        // The parallel block is still closed so the builder is left consistent before the plain
        // sequence is returned.
        if (portfolioIds.isEmpty()) { // if no child is found, do not build an empty inParallel sequence
            parallelTreatments.endParallel();
            return sequencialTreatments.get();
        }
        for (Integer portfolioId : portfolioIds) {
            // Each child gets its own copy of the treatment, so the children never share one
            // mutable object.
            ManagedObject execMo = this.createInternalExecMo(treatmentMo, portfolioId);
            parallelTreatments.addTreatment(execMo);
        }
        return parallelTreatments.endParallel().get();
    }

    /**
     * Clones every value of the parent treatment and overwrites only the portfolio id, so a parent
     * with id 10 and date D yields, for child 11, a treatment with id 11 and the same date D.
     */
    private ManagedObject createInternalExecMo(ManagedObject treatmentMo, Integer portfolioId) {
        ManagedObjectBuilder builder = treatmentMo.cloneBuilder();
        builder.set(portfIdField, portfolioId);
        return builder.getMo();
    }

    /**
     * Reads the composition rows valid at calculDate and keeps only their CHILD_PTF_ID values, in
     * the order the rows are returned.
     */
    private List<Integer> getPortfolioIds(Integer aggregatedPtfId, Date calculDate) {
        List<ManagedObject> portfolioCompositionMos = PortfolioCompositionType.getCompositionAtDate(aggregatedPtfId, calculDate, db);
        return MoUtils.getValues(portfolioCompositionMos, PortfolioCompositionType.CHILD_PTF_ID);
    }
}
