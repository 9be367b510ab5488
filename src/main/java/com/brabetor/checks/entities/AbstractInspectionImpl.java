/*
 * Collects inspection findings per entity and category and turns them into EntityInspectionDetail
 * objects. Treatment ends and message builders attach data to a detail at once. Missing and
 * invalid characteristics are first buffered in MessageTree structures and only turned into
 * details when complete() is called. Details live in one map keyed by (entityId, category), so
 * every route that reports the same pair lands on the same detail object. Subclasses supply the
 * entity type id stamped on new details. TypogenFieldContainer lets integer type ids stand in as
 * fields, registered on demand in a shared static object type.
 */
package com.brabetor.checks.entities;

import com.brabetor.checks.entities.data.InvalidFieldValueData;
import com.brabetor.checks.entities.data.MessageInspectionDataBuilder;
import com.brabetor.checks.entities.data.MessageInspectionDataBuilderImpl;
import com.brabetor.checks.entities.data.MissingCharacData;
import com.brabetor.checks.entities.data.TreatmentInspectionData;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.utils.FieldValueToStringConverterVisitor;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.KeyPair;
import com.brabetor.treatments.TechnicalMessageHandler;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractInspectionImpl implements GenericInspection {
    /**
     * Release recorded for characteristic findings reported through the GenericInspection methods,
     * which carry no release of their own.
     */
    public static final Integer DEFAULT_RELEASE = -1;

    private final TechnicalMessageHandler messageHandler;

    /**
     * Package-visible buffer: it must be drained by complete() before its findings appear in
     * getAllDetails().
     */
    MissingCharacStates missingCharacStates = new MissingCharacStates();
    InvalidCharacStates invalidCharacStates = new InvalidCharacStates();
    /**
     * Keyed by entity id and category, so entity 7 reported under two categories yields two
     * separate details.
     */
    private final Map<KeyPair<Integer, Integer>, EntityInspectionDetail> detailByKeyId = new HashMap();

    /**
     * Called each time getOrCreateDetail has to create a new detail.
     */
    abstract int getEntityTypeId();

    AbstractInspectionImpl(final TechnicalMessageHandler messageHandler) {
        this.messageHandler = messageHandler;
    }

    /**
     * Returns the HashMap's live values view, in no fixed order. Buffered characteristic findings
     * are only included after complete().
     */
    Collection<EntityInspectionDetail> getAllDetails() {
        return detailByKeyId.values();
    }

    public TechnicalMessageHandler getHandler() {
        return messageHandler;
    }

    @Override
    public void missingCharac(final Integer entityId, final Field field, final Integer category) {
        // The finding is only buffered here; it becomes inspection data when complete() runs.
        missingCharacStates.missingCharac(category, field, entityId, DEFAULT_RELEASE);
    }

    @Override
    public void invalidFieldValue(final Integer entityId, final Field field, final Object actualValue, final Object expectedValue, final Integer category) {
        invalidCharacStates.invalidCharac(category, field, entityId, DEFAULT_RELEASE, actualValue, expectedValue);
    }

    @Override
    public void endTreatment(final Integer entityId, final Integer treatmentId, final Long execId, final Date endDate,
                             final Double elapseTime, final Integer userId, final Integer category) {
        // Added straight to the detail. An entry equal to one already present is dropped by
        // addInspectionData.
        final EntityInspectionDetail detail = getOrCreateDetail(entityId, category);
        final TreatmentInspectionData data =
                new TreatmentInspectionData(treatmentId, execId, endDate, elapseTime, userId);

        detail.addInspectionData(data);
    }

    @Override
    public MessageInspectionDataBuilder getMessageInspectionDataBuilder(final Integer entityId, final String tag,
                                                                        final Integer category) {
        final EntityInspectionDetail detail = getOrCreateDetail(entityId, category);
        // The builder is handed the detail before it is returned, so what the caller builds is
        // tied to this entity and category.
        final MessageInspectionDataBuilder builder = MessageInspectionDataBuilderImpl.create(tag);

        builder.complete(detail);
        return builder;
    }

    /**
     * Must run after all findings are reported. Missing characteristics are folded in before
     * invalid ones, which fixes their order in each detail's list.
     */
    @Override
    public void complete() {
        missingCharacStates.complete(this);
        invalidCharacStates.complete(this);
    }

    /**
     * The containsKey-then-get pair returns the stored detail. The category is set only when the
     * detail is first created.
     */
    EntityInspectionDetail getOrCreateDetail(final Integer entityId, final Integer category) {
        final KeyPair<Integer, Integer> key = new KeyPair(entityId, category);

        if (detailByKeyId.containsKey(key)) {
            return detailByKeyId.get(key);
        } else {
            final EntityInspectionDetail detail = new EntityInspectionDetail(getEntityTypeId(), entityId);
            detail.setCategory(category);
            detailByKeyId.put(key, detail);
            return detail;
        }
    }

    /**
     * Buffers missing-characteristic findings in a tree whose levels are category, field, entity
     * and release, in that order.
     */
    static class MissingCharacStates {
        private final MessageTree.RootNode rootNode = MessageTree.initRoot();

        void missingCharac(final Integer category, final Field field, final Integer entityId, final Integer release) {
            // The add chain fixes the path layout that complete() reads back by index: dn[0] is
            // category, dn[1] field, dn[2] entity and dn[3] release.
            rootNode.add(category).add(field).add(entityId).add(release);
            rootNode.aggregate();
        }

        /**
         * Integer type ids are turned into synthetic integer fields, so they share the same tree
         * layout as real fields.
         */
        void missingCharac(final Integer category, final Integer typogenTypeId, final Integer entityId, final Integer release) {
            final IntegerField field = TypogenFieldContainer.getOrAddField(typogenTypeId);

            rootNode.add(category).add(field).add(entityId).add(release);
            rootNode.aggregate();
        }

        /**
         * For each leaf path, every field is merged into one MissingCharacData per detail and
         * release. getOrCreateInspectionData returns any existing entry equal to the new
         * reference, so later fields accumulate on it.
         */
        void complete(final AbstractInspectionImpl inspection) {
            rootNode.processLeaves(dn -> {
                final Integer category = ((MessageTree.EntityNode) dn[0]).getEntityId();
                final Integer entityId = ((MessageTree.EntityNode) dn[2]).getEntityId();
                final EntityInspectionDetail detail = inspection.getOrCreateDetail(entityId, category);

                final Integer release = ((MessageTree.EntityNode) dn[3]).getEntityId();
                final MissingCharacData ref = new MissingCharacData(release);
                final MissingCharacData inspectionData = (MissingCharacData) detail.getOrCreateInspectionData(ref);

                final Field field = ((MessageTree.FieldNode) dn[1]).getField();
                inspectionData.addField(field);
            });
        }
    }

    /**
     * Uses the same category, field, entity and release tree as missing characteristics. It also
     * attaches the actual and expected values, both already converted to strings, to the release
     * level.
     */
    static class InvalidCharacStates {
        private final MessageTree.RootNode rootNode = MessageTree.initRoot();

        void invalidCharac(final Integer category, final Field field, final Integer entityId, final Integer release,
                           final Object actualValue, final Object expectedValue) {
            final KeyPair<String, String> info =
                    new KeyPair(stringifyValue(field, actualValue), stringifyValue(field, expectedValue));

            // addInfo follows add(release), which is why complete() reads the info from dn[3].
            rootNode.add(category).add(field).add(entityId).add(release).addInfo(info);
            rootNode.aggregate();
        }

        /**
         * The type id is converted to its synthetic field and the call is delegated, so both
         * overloads share one path.
         */
        void invalidCharac(final Integer category, final Integer typogenTypeId, final Integer entityId, final Integer release,
                           final Object actualValue, final Object expectedValue) {
            final IntegerField field = TypogenFieldContainer.getOrAddField(typogenTypeId);
            invalidCharac(category, field, entityId, release, actualValue, expectedValue);
        }

        /**
         * Leaves are merged per detail and release into InvalidFieldValueData. Each field carries
         * its stored (actual, expected) string pair.
         */
        void complete(final AbstractInspectionImpl inspection) {
            rootNode.processLeaves(dn -> {
                final Integer category = ((MessageTree.EntityNode) dn[0]).getEntityId();
                final Integer entityId = ((MessageTree.EntityNode) dn[2]).getEntityId();
                final EntityInspectionDetail detail = inspection.getOrCreateDetail(entityId, category);

                final Integer release = ((MessageTree.EntityNode) dn[3]).getEntityId();
                final InvalidFieldValueData ref = new InvalidFieldValueData(release);
                final InvalidFieldValueData inspectionData = (InvalidFieldValueData) detail.getOrCreateInspectionData(ref);

                final Field field = ((MessageTree.FieldNode) dn[1]).getField();
                final KeyPair info = (KeyPair) ((MessageTree.EntityNode) dn[3]).getInfo();

                inspectionData.addField(field, (String) info.getFirst(), (String) info.getSecond());
            });
        }

        /**
         * Formats the value according to the field's type by letting the field visit a converter.
         */
        private String stringifyValue(final Field field, final Object value) {
            final FieldValueToStringConverterVisitor visitor = new FieldValueToStringConverterVisitor(value);

            field.safeVisitField(visitor);
            return visitor.getValue();
        }
    }

    /**
     * Static state shared by every inspection instance: the object type grows as new type ids are
     * seen.
     */
    public static class TypogenFieldContainer {
        private static final ObjectTypeBuilder builder =
                (new ObjectTypeBuilder("TmpXmlTypogen")).setTableName("TMP_XML_TYPOGEN");
        private static final ObjectType INSTANCE = builder.getObjectType();

        /**
         * Type id 12 becomes a field named "12". A second call with 12 returns the field
         * registered the first time.
         */
        public static IntegerField getOrAddField(final Integer typogenTypeId) {
            return getOrCreate(typogenTypeId.toString());
        }

        public static IntegerField getOrAddField(final String name) {
            // Names that do not parse as an integer are rejected with InvalidCodeException, so
            // only numeric names ever reach the object type.
            if (IntegerUtils.getInteger(name) == null) {
                throw new InvalidCodeException("Erroneous name " + name);
            } else {
                return getOrCreate(name);
            }
        }

        /**
         * A failed lookup, signalled by InvalidCodeException, triggers registration of a new
         * integer field whose name and label are both the given name.
         */
        private static IntegerField getOrCreate(final String name) {
            try {
                return (IntegerField) INSTANCE.getField(name);
            } catch (InvalidCodeException e) {
                return FieldFactory.init(builder, name, name).asInteger();
            }
        }
    }
}
