/*
 * Expands a firm-level treatment into one parallel treatment per composite of that firm, queried
 * with the calling user's id. resolve filters composites by firm, by the composite constraints, by
 * the administrative setting and by a match between the composite and portfolio id fields. It
 * names the sequence after the firm and adds, per composite, a record of the composite field's
 * type. That record is filled from the parent's fields of the same name, plus the composite's
 * firm, its id and the composite signature. The all-firms marker drops the firm filter.
 */
package com.brabetor.treatments.repository.processor.firm;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.internaltypology.GipsCompositeConstraints;
import com.brabetor.model.constraints.AuthorizedMoRetriever;
import com.brabetor.treatments.ParallelTreatments;
import com.brabetor.treatments.Sequence;
import com.brabetor.treatments.SequenceBuilder;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencialTreatments;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;

import java.util.Set;

import static com.brabetor.core.sql.constraints.Constraint.NULL_CONSTRAINT;
import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints.getGipsCompositeConstraint;

public class FirmSequencePreProcessor implements SequencePreProcessor {

    private final LinkField firmField;
    private final LinkField compositeField;
    /**
     * Stored into the signature field of each generated per-composite record.
     */
    private final int signatureCompositeId;
    /**
     * When false, composites flagged as administrative are excluded from the query.
     */
    private final boolean withAdministrative;
    private final Db db;

    public FirmSequencePreProcessor(LinkField firmField, LinkField compositeField, int signatureCompositeId, boolean withAdministrative, Db db) {
        this.firmField = firmField;
        this.compositeField = compositeField;
        this.signatureCompositeId = signatureCompositeId;
        this.withAdministrative = withAdministrative;
        this.db = db;
    }

    @Override
    public Sequence resolve(ManagedObject treatmentParentMo, Long taskExecId, int userId) throws MessageException {
        Integer firmId = treatmentParentMo.get(firmField);
        if(firmId != null) {
            // The default sequence name is the firm id as text, so firm 12 gives "12".
            String firmName = firmId + "";
            Constraint firmConstraint = equal(GipsCompositeType.FIRM_ID, firmId);
            // For the all-firms marker, the firm filter becomes the null constraint so composites
            // of every firm match, and the sequence gets a fixed label instead of the marker id.
            if(IntegerUtils.equals(GipsFirmType.ALL_FIRMS, firmId)) {
                firmConstraint = Constraint.NULL_CONSTRAINT;
                firmName = "All Firms";
            }

            // Combines all filters with and, and passes the user id along to the retriever with
            // the database handle.
            Set<ManagedObject> compositeMos = AuthorizedMoRetriever.executeAsMoList(GipsCompositeType.INSTANCE,
                    and(firmConstraint, GipsCompositeConstraints.get(), getAdministrativeConstraint(), equal(GipsCompositeType.ID, PortfolioType.ID), getGipsCompositeConstraint(false)),
                    userId, db);
            
            SequencialTreatments sequencialTreatments = SequenceBuilder.init(firmName, treatmentParentMo, taskExecId);
            ParallelTreatments parallelTreatments = sequencialTreatments.inParallel();
            
            // An empty result still closes the parallel block before the named sequence is
            // returned.
            if(compositeMos.isEmpty()) {
                parallelTreatments.endParallel();
                return sequencialTreatments.get();
            }

            for(ManagedObject compositeMo: compositeMos) {
                // Unboxing into int requires each composite to have a non-null id and firm.
                int compositeId = compositeMo.get(GipsCompositeType.ID);
                // The firm comes from the composite rather than the parent, so in the all-firms
                // case each generated record gets the composite's real firm instead of the marker.
                int currentFirmId = compositeMo.get(GipsCompositeType.FIRM_ID);
                ManagedObject execMo = createInternalExecMo(currentFirmId, compositeId, treatmentParentMo);
                parallelTreatments.addTreatment(execMo);
            }
            return parallelTreatments.endParallel().get();
        }
        return null;
    }

    /**
     * The internal and firm treatment types differ, so fields are matched by name, and only names
     * present on both are copied. A field that exists only on the internal type stays unset unless
     * set below.
     */
    private ManagedObject createInternalExecMo(Integer firmId, Integer compositeId, ManagedObject treatmentByFirmMo) {
        ObjectType internalTreatmentType = compositeField.getObjectType();
        ObjectType firmTreatmentType = firmField.getObjectType();
        ManagedObjectBuilder managedObjectBuilder = ManagedObjectBuilder.init(internalTreatmentType);
        for (Field field : internalTreatmentType.getFields()) {
            if (firmTreatmentType.hasField(field.getName())) {
                Field lotField = firmTreatmentType.getField(field.getName());
                managedObjectBuilder.set(field, treatmentByFirmMo.get(lotField));
            }
        }
        // These sets come after the copy so they replace any same-named values taken from the
        // parent.
        managedObjectBuilder.set(firmField, firmId);
        managedObjectBuilder.set(compositeField, compositeId);
        managedObjectBuilder.set(TreatmentsUtils.getSignatureField(internalTreatmentType), signatureCompositeId);
        return managedObjectBuilder.getMo();
    }
    
    /**
     * Returns either an equality filter requiring the administrative flag to be false, or the null
     * constraint, which is also used above in place of the firm filter.
     */
    private Constraint getAdministrativeConstraint() {
        if(!withAdministrative) {
            return equal(GipsCompositeType.IS_ADMINISTRATIVE, Boolean.FALSE);
        } else {
            return NULL_CONSTRAINT;
        }
    }
}
