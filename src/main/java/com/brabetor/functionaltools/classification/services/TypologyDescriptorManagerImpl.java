/*
 * Caches every typology description row at construction, indexed by id. It builds a
 * ClassificationDefinition from those rows plus all generic typology types, and uses it to resolve
 * a description id to a Segmentable. useTypologyDescrId records which description ids each
 * segmentation uses. processUsedTypos and processAllUsedTypos then walk the recorded ids; for each
 * one they resolve the target field on a given object type with FieldRetrieverVisitor and pass
 * that field, with the cached description, to a callback. The recorded ids live only in this
 * instance, so the process methods do nothing until useTypologyDescrId has been called.
 */
package com.brabetor.functionaltools.classification.services;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.ExtendedModel;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.ClassificationDefinition;
import com.brabetor.metamodel.segmentation.definition.AbstractInstrumentSegmentable;
import com.brabetor.metamodel.segmentation.definition.ExtendedInstrSegmentable;
import com.brabetor.metamodel.segmentation.definition.ExtendedPortfSegmentable;
import com.brabetor.metamodel.segmentation.definition.ExtendedShareSegmentable;
import com.brabetor.metamodel.segmentation.definition.FreeSegmentable;
import com.brabetor.metamodel.segmentation.definition.InstrFreeSharedSegmentable;
import com.brabetor.metamodel.segmentation.definition.InstrSegmentable;
import com.brabetor.metamodel.segmentation.definition.InstrSimpleSharedSegmentable;
import com.brabetor.metamodel.segmentation.definition.InstrUdSegmentable;
import com.brabetor.metamodel.segmentation.definition.PtfSegmentable;
import com.brabetor.metamodel.segmentation.definition.Segmentable;
import com.brabetor.metamodel.segmentation.definition.ShareSegmentable;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * For retrieve TypologyDescr attributes
 */
public class TypologyDescriptorManagerImpl implements TypologyDescriptorManager {

    /**
     * Filled in the constructor and only read afterwards. Its key set is also the source of ids
     * for getSegmentableFieldsForAttrInstrument.
     */
    private final Map<Integer, ManagedObject> typoDescriptorById = new HashMap<Integer, ManagedObject>();
    /**
     * Maps a segmentation id to the description ids chosen for it. It grows with each
     * useTypologyDescrId call, and nothing in this class removes entries.
     */
    private final Map<Integer, Set<Integer>> usedDescrIdsBySegmentId = new HashMap<Integer, Set<Integer>>();
    private final ClassificationDefinition classificationDefinition;

    public TypologyDescriptorManagerImpl(Db db) {
        List<ManagedObject> typolgyDescriptionMos = db.getQueryBuilder(TypologyDescriptionType.INSTANCE).selectAll().getQuery().executeAsMoList();
        for (ManagedObject mo : typolgyDescriptionMos) {
            typoDescriptorById.put(mo.get(TypologyDescriptionType.TYPOLOGY_DESCR_ID), mo);
        }
        // The definition is built from the description rows together with every generic type row,
        // in one set.
        MoSet moSet = MoSetBuilder.init()
                .addAll(typolgyDescriptionMos)
                .addAll(db.getQueryBuilder(TTypogenTypeType.INSTANCE).selectAll().getQuery().executeAsMoList())
                .getMoSet();
        classificationDefinition = ClassificationDefinition.create(moSet);
    }

    @Override
    public List<Field> getSegmentableFieldsForAttrInstrument() {
        // For every cached description id, collects the ATTR instrument field of its Segmentable.
        // An id is skipped when it has no Segmentable, or when its kind is neither a plain
        // instrument nor a user-defined instrument. The result follows HashMap key order.
        List<Field> fields = new ArrayList<Field>();
        for (Integer typoDescrId : typoDescriptorById.keySet()) {
            Segmentable segmentable = classificationDefinition.findSegmentable(typoDescrId);
            if (segmentable == null) {
                continue;
            }
            // Uses a new visitor for each id, so a field found for an earlier id cannot carry over
            // to the next.
            AttrInstrFieldRetrieverVisitor visitor = new AttrInstrFieldRetrieverVisitor();
            segmentable.visitSegmentable(visitor);
            Field field = visitor.getField();
            if (field != null) {
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * Returns false when the id has no Segmentable. Otherwise the Segmentable decides whether it
     * matches the classification type.
     */
    public boolean isValid(Integer typoDescrId, Integer classifTypeId) {
        Segmentable segmentable = classificationDefinition.findSegmentable(typoDescrId);
        if (segmentable == null) {
            return false;
        }
        return segmentable.matchClassificationType(classifTypeId);
    }

    /**
     * Called when the user select the typo desc id in the segmentation dialog.
     */
    public ManagedObject useTypologyDescrId(Integer segmentId, Integer typoDescrId) {
        // Gets the segmentation's id set, or creates it on first use. The Set ignores a repeated
        // selection of the same id. The id is recorded even when no descriptor is cached for it,
        // in which case the return value is null.
        Set<Integer> descrIds;
        if (usedDescrIdsBySegmentId.containsKey(segmentId)) {
            descrIds = usedDescrIdsBySegmentId.get(segmentId);
        } else {
            descrIds = new HashSet<Integer>();
            usedDescrIdsBySegmentId.put(segmentId, descrIds);
        }
        descrIds.add(typoDescrId);
        return getTypologyDescriptor(typoDescrId);
    }


    /**
     * Get the used typo descriptions for the given segmentId and detect for each one
     * the field where the attribute must be written.
     *
     * @param segmentId the segmentation id
     * @param objType   the typo type
     * @param processor : callback for each typo
     */
    public void processUsedTypos(Integer segmentId, ObjectType objType, TypoDescrProcessor processor) {
        // An unknown segmentation id does nothing: the callback is never invoked.
        if (!usedDescrIdsBySegmentId.containsKey(segmentId)) {
            return;
        }
        Set<Integer> segmentDescrId = usedDescrIdsBySegmentId.get(segmentId);
        processUsedTypos(segmentDescrId, objType, processor);
    }


    public void processAllUsedTypos(ObjectType objType, TypoDescrProcessor processor) {
        // Unions the ids of all segmentations, so an id used by several segmentations is processed
        // only once.
        HashSet<Integer> descrIds = new HashSet<Integer>();
        for (Set<Integer> integers : usedDescrIdsBySegmentId.values()) {
            descrIds.addAll(integers);
        }
        processUsedTypos(descrIds, objType, processor);
    }

    /**
     * The callback is invoked for every id, even when targetField or the descriptor is null. The
     * processor receives those nulls as they are.
     */
    private void processUsedTypos(Set<Integer> descrIds, ObjectType objType, TypoDescrProcessor processor) {
        for (Integer segmentDescrId : descrIds) {
            Field targetField = getSegmentedField(segmentDescrId, objType);
            processor.process(targetField, getTypologyDescriptor(segmentDescrId));
        }
    }

    /**
     * Get the field (typoTypeDescrMO.xx) that must be set (containing the free or simple shared code).
     */
    public Field getSegmentedField(Integer segmentDescrId, ObjectType objType) {
        // Returns null when no Segmentable exists, or when the visitor's method for that kind
        // leaves the field unset for objType.
        Segmentable segmentable = classificationDefinition.findSegmentable(segmentDescrId);
        if (segmentable == null) {
            return null;
        }
        FieldRetrieverVisitor visitor = new FieldRetrieverVisitor(objType);
        segmentable.visitSegmentable(visitor);
        return visitor.getField();
    }


    /**
     * Get the typology descriptor for the given typology descriptor id.
     */
    public ManagedObject getTypologyDescriptor(Integer segmentDescrId) {
        // Returns null for any id that was not loaded at construction.
        return typoDescriptorById.get(segmentDescrId);
    }

    /**
     * Maps a Segmentable to the field to write on the given object type. Instrument kinds go
     * through getFieldForInstrument. Portfolio and share kinds match only their own type. Extended
     * kinds also need an extended type registered in ExtendedModel. Free and shared kinds leave
     * the field null.
     */
    private static class FieldRetrieverVisitor implements Segmentable.SegmentableVisitor {

        private final ObjectType objectType;
        private Field field = null;

        FieldRetrieverVisitor(ObjectType objectType) {
            this.objectType = objectType;
        }

        Field getField() {
            return field;
        }

        public void visitInstrument(InstrSegmentable instrSegmentable) {
            field = getFieldForInstrument(instrSegmentable, objectType);
        }

        public void visitInstrUserDefined(InstrUdSegmentable instrUdSegmentable) {
            field = getFieldForInstrument(instrUdSegmentable, objectType);
        }

        public void visitFreeSharedSegmentable(InstrFreeSharedSegmentable instrSharedSegmentable) {
        }

        public void visitSimpleSharedSegmentable(InstrSimpleSharedSegmentable instrSimpleSharedSegmentable) {
        }

        public void visitFreeTypo(FreeSegmentable freeSegmentable) {
        }

        /**
         * Sets the field only for the portfolio type; for any other type the initial null stays.
         */
        public void visitPortfolio(PtfSegmentable ptfSegmentable) {
            if (PortfolioType.INSTANCE.equals(objectType)) {
                field = ptfSegmentable.getPortfolioField();
            }
        }

        public void visitShare(ShareSegmentable shareSegmentable) {
            if (PortfolioShareClassType.INSTANCE.equals(objectType)) {
                field = shareSegmentable.getShareField();
            }
        }

        /**
         * The ATTR instrument and instrument types both take the same entity field, but only when
         * an extended ATTR instrument type exists.
         */
        public void visitExtInstrument(ExtendedInstrSegmentable extendedInstrSegmentable) {
            ObjectType extendedAttrInstrType = ExtendedModel.getExtendedType(ATTRInstrumentType.INSTANCE);
            if (extendedAttrInstrType != null) {
                if (ATTRInstrumentType.INSTANCE.equals(objectType) || InstrumentType.INSTANCE.equals(objectType)) {
                    field = extendedInstrSegmentable.getEntityField();
                }
            }
        }

        public void visitExtPortfolio(ExtendedPortfSegmentable extendedPortfSegmentable) {
            ObjectType extendedPortfType = ExtendedModel.getExtendedType(PortfolioType.INSTANCE);
            if (extendedPortfType != null && PortfolioType.INSTANCE.equals(objectType)) {
                field = extendedPortfSegmentable.getEntityField();
            }
        }

        public void visitExtShare(ExtendedShareSegmentable extendedShareSegmentable) {
            ObjectType extendedShareType = ExtendedModel.getExtendedType(PortfolioShareClassType.INSTANCE);
            if (extendedShareType != null && PortfolioShareClassType.INSTANCE.equals(objectType)) {
                field = extendedShareSegmentable.getEntityField();
            }
        }
    }

    /**
     * Does the same lookup, fixed to ATTRInstrumentType. Every other kind, extended instruments
     * included, leaves the field null.
     */
    private static class AttrInstrFieldRetrieverVisitor implements Segmentable.SegmentableVisitor {
        private Field field = null;

        Field getField() {
            return field;
        }

        public void visitInstrument(InstrSegmentable instrSegmentable) {
            field = getFieldForInstrument(instrSegmentable, ATTRInstrumentType.INSTANCE);
        }

        public void visitInstrUserDefined(InstrUdSegmentable instrUdSegmentable) {
            field = getFieldForInstrument(instrUdSegmentable, ATTRInstrumentType.INSTANCE);
        }

        public void visitFreeSharedSegmentable(InstrFreeSharedSegmentable instrSharedSegmentable) {
        }

        public void visitSimpleSharedSegmentable(InstrSimpleSharedSegmentable instrSimpleSharedSegmentable) {
        }

        public void visitFreeTypo(FreeSegmentable freeSegmentable) {
        }

        public void visitPortfolio(PtfSegmentable ptfSegmentable) {
        }

        public void visitShare(ShareSegmentable shareSegmentable) {
        }

        public void visitExtInstrument(ExtendedInstrSegmentable extendedInstrSegmentable) {
        }

        public void visitExtPortfolio(ExtendedPortfSegmentable extendedPortfSegmentable) {
        }

        public void visitExtShare(ExtendedShareSegmentable extendedShareSegmentable) {
        }
    }

    /**
     * For example, ATTRInstrumentType returns getAttribInstrumentField and InstrumentType returns
     * getDrimInstrumentField. Any other type, such as PortfolioType, returns null, as does a
     * matching branch whose field is null.
     */
    private static Field getFieldForInstrument(AbstractInstrumentSegmentable instrSegmentable, ObjectType objectType) {
        if (ATTRInstrumentType.INSTANCE.equals(objectType)) {
            if (instrSegmentable.getAttribInstrumentField() != null) {
                return instrSegmentable.getAttribInstrumentField();
            }
        } else if (InstrumentType.INSTANCE.equals(objectType)) {
            if (instrSegmentable.getDrimInstrumentField() != null) {
                return instrSegmentable.getDrimInstrumentField();
            }
        }
        return null;
    }

}
