/*
 * Expands a treatment aimed at the all-indices sentinel id into one parallel child per composite
 * index the user may see. Optionally, the set can be narrowed to the index classes listed in a
 * string parameter. resolve checks the sentinel. For any other id it returns null.
 * createConstraint builds the query filter, and each fetched index id is written into a copy of
 * the parent record.
 */
package com.brabetor.treatments.repository.processor;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.model.constraints.AuthorizedMoRetriever;
import com.brabetor.treatments.ParallelTreatments;
import com.brabetor.treatments.Sequence;
import com.brabetor.treatments.SequenceBuilder;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencialTreatments;
import com.brabetor.treatments.repository.utils.IndexClassesParamTranslation;

import java.util.Collection;

public class AllIndexesPreProcessor implements SequencePreProcessor {

    private final Field indexIdField;
    private final Db db;
    private final StringField indexClassIdsField;

    /**
     * With this constructor indexClassIdsField is null, so createConstraint applies no class
     * filter. Only the sentinel index is then excluded.
     */
    public AllIndexesPreProcessor(Field indexIdField, Db db) {
        this.indexIdField = indexIdField;
        this.db = db;
        this.indexClassIdsField = null;
    }

    /**
     * Here the class filter is active. The record must hold a class-id string that
     * IndexClassesParamTranslation can read into at least one id, or createConstraint throws.
     */
    public AllIndexesPreProcessor(LinkField indexIdField, StringField indexClassIdsField, Db db) {
        this.indexIdField = indexIdField;
        this.indexClassIdsField = indexClassIdsField;
        this.db = db;
    }

    public static AllIndexesPreProcessor create(Field indexIdField, Db db) {
        return new AllIndexesPreProcessor(indexIdField, db);
    }

    /**
     * Returns the interface type, unlike the other factory. Callers of this variant cannot reach
     * AllIndexesPreProcessor members without a cast.
     */
    public static SequencePreProcessor create(LinkField indexIdField, StringField indexClassIdsField, Db db) {
        return new AllIndexesPreProcessor(indexIdField, indexClassIdsField, db);
    }

    @Override
    public Sequence resolve(ManagedObject treatmentParentMo, Long taskExecId, int userId) throws MessageException {
        Integer indexId = (Integer) treatmentParentMo.get(indexIdField);
        if (CompositeIndexType.ALL_INDICES_ID_5.equals(indexId)) {
            return getAllVisibleIndexes(treatmentParentMo, taskExecId, userId, db);
        }
        return null;
    }

    private Sequence getAllVisibleIndexes(ManagedObject treatmentParentMo, Long taskExecId, int userId, Db db) {
        Collection<ManagedObject> indexMos = AuthorizedMoRetriever.executeAsMoList(CompositeIndexType.INSTANCE, new Field[]{CompositeIndexType.ID}, createConstraint(treatmentParentMo), userId, db);
        SequencialTreatments sequencialTreatments = SequenceBuilder.init("Sequence", treatmentParentMo, taskExecId);
        ParallelTreatments parallelTreatments = sequencialTreatments.inParallel();

        for (ManagedObject indexMo : indexMos) {
            parallelTreatments.addTreatment(createInternalExecMo(indexMo, treatmentParentMo));
        }
        return parallelTreatments.endParallel().get();
    }

    /**
     * Starts from NULL_CONSTRAINT and folds each class id in with or. For class ids [3, 7] the
     * result is or(equal 7, or(equal 3, NULL_CONSTRAINT)). The result is then joined by and with
     * the exclusion of the sentinel index.
     */
    private Constraint createConstraint(ManagedObject treatmentMo) {
        Constraint constraint = Constraint.NULL_CONSTRAINT;
        if (indexClassIdsField != null) {
            int[] indexClassIds = IndexClassesParamTranslation.initialise().readIndexClassIds(treatmentMo.get(indexClassIdsField));
            // An empty class list is rejected with a message error instead of querying with no
            // class filter.
            if (indexClassIds.length == 0) {
                throw new MessageException(Message.error("msg.integration.noClassTypeFound"));
            }
            for (int indexClassId : indexClassIds) {
                constraint = Constraints.or(Constraints.equal(CompositeIndexType.INDEX_CLASS_ID, indexClassId), constraint);
            }
        }
        // The sentinel index row is excluded so no child is created with the all-indices id, which
        // resolve would expand again.
        Constraint indexConstraint = Constraints.notEqual(CompositeIndexType.ID, CompositeIndexType.ALL_INDICES_ID_5);
        constraint = Constraints.and(constraint, indexConstraint);

        return constraint;
    }

    /**
     * Copies every field of the parent into a new record of the same type, then overwrites the
     * index field with the fetched index id.
     */
    private ManagedObject createInternalExecMo(ManagedObject indexMo, ManagedObject treatmentParentMo) {
        ManagedObjectBuilder managedObjectBuilder = ManagedObjectBuilder.init(indexIdField.getObjectType());
        for (Field field : indexIdField.getObjectType().getFields()) {
            Field indexField = indexIdField.getObjectType().getField(field.getName());
            managedObjectBuilder.set(field, treatmentParentMo.get(indexField));
        }
        managedObjectBuilder.set(indexIdField, indexMo.get(CompositeIndexType.ID));
        return managedObjectBuilder.getMo();
    }

}
