/*
 * Turns a composite results treatment into a sequence of child treatments that run at once,
 * picking the targets by querying the database according to which fields of the parent treatment
 * are set. The field handles and the createTreatmentMo builder both come from the treatment
 * definition given at construction, and every query runs on the stored Db. resolve checks the
 * firm, then the composite lot, then the with-children flag. Each matching branch opens one
 * SequencialTreatments with a single parallel block, fills it, and returns the built sequence.
 * When no case matches, resolve returns null and no expanded sequence is produced.
 */
package com.brabetor.treatments.repository.processor;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.param.CompositeLotCompoType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;
import com.brabetor.treatments.ParallelTreatments;
import com.brabetor.treatments.Sequence;
import com.brabetor.treatments.SequenceBuilder;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencialTreatments;
import com.brabetor.treatments.repository.gips.CompositeResultsTreatments;

import java.util.List;

/**
 * Expands a composite results treatment into parallel child treatments: by firm, by composite lot,
 * or by parent composite with its sub composites.
 */
public class SubCompositeSequencePreProcessor implements SequencePreProcessor {

    /**
     * Passed to createTreatmentMo to mark whether a child treatment should expand its own sub
     * composites. WITHOUT_CHILDREN is derived by negation, so the two flags always differ.
     */
    private static final boolean WITH_CHILDREN = true;
    private static final boolean WITHOUT_CHILDREN = !WITH_CHILDREN;

    /**
     * Supplies the fields read from the parent treatment and builds each child treatment MO.
     */
    private final CompositeResultsTreatments gipsResultsTreatments;
    /**
     * Database used by the queries in all three branches.
     */
    private final Db db;

    public SubCompositeSequencePreProcessor(CompositeResultsTreatments gipsResultsTreatments, Db db) {
        this.gipsResultsTreatments = gipsResultsTreatments;
        this.db = db;
    }

    /**
     * taskExecId goes to SequenceBuilder.init in every branch, so each built sequence is tied to
     * that execution.
     */
    @Override
    public Sequence resolve(ManagedObject treatmentParentMo, Long taskExecId, int userId) throws MessageException {
        // Firm takes precedence over lot, and lot over the with-children flag, when several are
        // set.
        if (launchOnFirm(treatmentParentMo)) {
            //process top level composites of the firm with their sub composites
            List<ManagedObject> gipsMos = db.getQueryBuilder(GipsCompositeType.INSTANCE,
                    Constraints.and(
                            Constraints.equal(GipsCompositeType.FIRM_ID, treatmentParentMo.get(gipsResultsTreatments.getFirmField())),
                            Constraints.isNull(GipsCompositeType.PARENT_COMPOSITE_PORTF_ID),
                            Constraints.equal(GipsCompositeType.ID, PortfolioType.ID),
                            Constraints.equal(PortfolioType.PORTFOLIO_TYPE, TPortfolioTypeType.GIPS_COMPOSITE),
                            Constraints.equal(PortfolioType.IS_ALIVE, true)
                    )
            ).selectAll().getQuery().executeAsMoList();

            // Top level composites are launched WITH_CHILDREN, so each recurses into its own sub
            // composites through this same pre-processor.
            SequencialTreatments sequencialTreatments = SequenceBuilder.init("Sequence", treatmentParentMo, taskExecId);
            // All children share one parallel block, so no order holds among them. endParallel
            // closes the block before get() builds the Sequence.
            ParallelTreatments parallelTreatments = sequencialTreatments.inParallel();

            // If the query finds no live top level composite, the block stays empty and an empty
            // sequence is still returned, not null.
            for (ManagedObject gipsMo : gipsMos) {
                parallelTreatments.addTreatment(gipsResultsTreatments.createTreatmentMo(treatmentParentMo, WITH_CHILDREN, gipsMo.get(GipsCompositeType.ID)));
            }

            return parallelTreatments.endParallel().get();

        } else if (launchOnGroup(treatmentParentMo)) {
            //process composites of the lot
            MoList moList = db.getQueryBuilder(CompositeLotCompoType.INSTANCE,
                    Constraints.equal(CompositeLotCompoType.COMPOSITE_LOT_ID, treatmentParentMo.get(gipsResultsTreatments.getCompositeLotField()))).selectAll().getQuery().executeAsMoList();

            // Same single parallel block shape as the firm branch, filled from the lot's composite
            // links rather than from the composite table.
            SequencialTreatments sequencialTreatments = SequenceBuilder.init("Sequence", treatmentParentMo, taskExecId);
            ParallelTreatments parallelTreatments = sequencialTreatments.inParallel();

            for (ManagedObject compoMo: moList) {
                // Lot members are run WITHOUT_CHILDREN: only composites listed in the lot are
                // processed.
                parallelTreatments.addTreatment(gipsResultsTreatments.createTreatmentMo(treatmentParentMo, WITHOUT_CHILDREN, compoMo.get(CompositeLotCompoType.COMPOSITE_ID)));
            }

            return parallelTreatments.endParallel().get();

        } else if (Boolean.TRUE.equals(treatmentParentMo.get(gipsResultsTreatments.getWithChildrenField()))) {
            //process all sub composites
            List<ManagedObject> gipsMos = db.getQueryBuilder(GipsCompositeType.INSTANCE,
                    Constraints.and(
                            Constraints.equal(GipsCompositeType.PARENT_COMPOSITE_PORTF_ID, treatmentParentMo.get(gipsResultsTreatments.getCompositeField())),
                            Constraints.equal(GipsCompositeType.ID, PortfolioType.ID),
                            Constraints.equal(PortfolioType.PORTFOLIO_TYPE, TPortfolioTypeType.GIPS_COMPOSITE),
                            Constraints.equal(PortfolioType.IS_ALIVE, true)
                    )
            ).selectAll().getQuery().executeAsMoList();

            // Unlike the firm branch, this block holds the parent composite as well as its direct
            // subs. For example, a parent with two live sub composites yields three parallel
            // treatments.
            SequencialTreatments sequencialTreatments = SequenceBuilder.init("Sequence", treatmentParentMo, taskExecId);
            ParallelTreatments parallelTreatments = sequencialTreatments.inParallel();

            //process parent composite
            parallelTreatments.addTreatment(gipsResultsTreatments.createTreatmentMo(treatmentParentMo, WITHOUT_CHILDREN, treatmentParentMo.get(gipsResultsTreatments.getCompositeField())));

            for (ManagedObject gipsMo : gipsMos) {
                // Direct sub composites keep WITH_CHILDREN, so deeper levels are reached one level
                // per resolve.
                parallelTreatments.addTreatment(gipsResultsTreatments.createTreatmentMo(treatmentParentMo, WITH_CHILDREN, gipsMo.get(GipsCompositeType.ID)));
            }

            return parallelTreatments.endParallel().get();

        }

        //only process parent composite
        return null;
    }

    /**
     * True as soon as the firm field holds any value. Only the query uses the value itself.
     */
    private boolean launchOnFirm(ManagedObject treatmentParentMo) {
        return treatmentParentMo.get(gipsResultsTreatments.getFirmField()) != null;
    }

    /**
     * Checked only after launchOnFirm is false, so a set lot is ignored whenever a firm is also
     * set.
     */
    private boolean launchOnGroup(ManagedObject treatmentParentMo) {
        return treatmentParentMo.get(gipsResultsTreatments.getCompositeLotField()) != null;
    }
}
