/*
 * Builds an object type for a treatment class and registers four standard columns on it. The table
 * name is derived from the class name, and the fields are created through FieldFactory against
 * this builder. The built type is handed out wrapped in TreatmentTypeImpl, which forwards every
 * ObjectType call to the underlying type and adds typed getters. Those getters look fields up by
 * the same attribute names the constructor registers, so the two lists must stay in step.
 */
package com.brabetor.treatments.builder;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.functions.treatment.TreatmentExecType;
import com.brabetor.treatments.MessageLevelContext;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class TreatmentTypeBuilder extends ObjectTypeBuilder {

    /**
     * Wrapper returned by both getObjectType and getTreatmentType; it holds the underlying type
     * and no field state of its own.
     */
    private final TreatmentTypeImpl treatmentType;

    public TreatmentTypeBuilder(String targetClassName) {
        super(targetClassName);

        setTableName(getTableName(targetClassName));

        // super.getObjectType() is needed here: the overridden getObjectType would return this
        // still-unassigned field, which is null at this point. The fields registered below are
        // added after the wrapper exists and are reached through its delegation.
        treatmentType = new TreatmentTypeImpl(super.getObjectType());

        // The attribute names given here ("execId", "signatureId", "preprocessorContext",
        // "messageLevelContext") are the keys the wrapper's getters pass to getField. The as* kind
        // chosen for each must match the cast in that getter.
        FieldFactory.init(this, "execId", "EXEC_ID")
                    .asLongLink(TreatmentExecType.INSTANCE);

        FieldFactory.init(this, "signatureId", "SIGNATURE_ID")
                    .asInteger();

        FieldFactory.init(this, "preprocessorContext", "PREPROCESSOR_CONTEXT")
                    .asBlob(PreprocessorContext.class);

        FieldFactory.init(this, "messageLevelContext", "MESSAGE_LEVEL_CONTEXT")
                    .asBlob(MessageLevelContext.class);
    }

    /**
     * Cuts the class name at "Treatment", then at "Type", and converts what is left with
     * StringUtils.toUpperCaseWithUnderscores. For example, "DataImportTreatmentType" becomes
     * "DataImport" before conversion, and "FooType" becomes "Foo".
     */
    private static String getTableName(String targetClassName) {
        String tableName = targetClassName;
        if (tableName.contains("Treatment")) {
            tableName = tableName.substring(0, targetClassName.indexOf("Treatment"));
        }
        if (tableName.contains("Type")) {
            // The index is taken in targetClassName, not in the already-shortened tableName; it
            // lands in the same place only when "Type" appears first inside the kept prefix.
            tableName = tableName.substring(0, targetClassName.indexOf("Type"));
        }

        return StringUtils.toUpperCaseWithUnderscores(tableName);
    }

    /**
     * Overridden so that code holding the builder as an ObjectTypeBuilder still receives the
     * TreatmentType wrapper.
     */
    @Override
    public ObjectType getObjectType() {
        return treatmentType;
    }

    public TreatmentType getTreatmentType() {
        return treatmentType;
    }

    /**
     * Delegating ObjectType whose only added behaviour is the four typed field getters at the end.
     */
    private static class TreatmentTypeImpl implements TreatmentType {

        private final ObjectType objectType;

        private TreatmentTypeImpl(ObjectType objectType) {
            this.objectType = objectType;
        }

        @Override
        public String getName() {
            return objectType.getName();
        }

        @Override
        public String getFullTargetClassName() {
            return objectType.getFullTargetClassName();
        }

        @Override
        public String getTableName() {
            return objectType.getTableName();
        }

        @Override
        public Field getField(String attrName) throws InvalidCodeException {
            return objectType.getField(attrName);
        }

        @Override
        public boolean hasField(String attrName) {
            return objectType.hasField(attrName);
        }

        @Override
        public Collection<Field> getFields() {
            return objectType.getFields();
        }

        @Override
        public int getFieldCount() {
            return objectType.getFieldCount();
        }

        @Override
        public List<Field> getKeyFields() {
            return objectType.getKeyFields();
        }

        @Override
        public List<Field> getFieldsWithoutKeyFields() {
            return objectType.getFieldsWithoutKeyFields();
        }

        @Override
        public boolean containsKeyField(Field field) {
            return objectType.containsKeyField(field);
        }

        @Override
        public Object getAdditionalData(KeyInfo keyInfo) {
            return objectType.getAdditionalData(keyInfo);
        }

        @Override
        public void registerAdditionalData(KeyInfo keyInfo, Object value) {
            objectType.registerAdditionalData(keyInfo, value);
        }

        @Override
        public Integer getOrder() {
            return objectType.getOrder();
        }

        @Override
        public MoList getInitialMos() {
            return objectType.getInitialMos();
        }

        @Override
        public Map<String, Constraint> getAdditionnalConstraint() {
            return objectType.getAdditionnalConstraint();
        }

        @Override
        public boolean isSystem() {
            return objectType.isSystem();
        }

        @Override
        public boolean isTypology() {
            return objectType.isTypology();
        }

        @Override
        public boolean isLgTypology() {
            return objectType.isLgTypology();
        }

        @Override
        public boolean isCompoLot() {
            return objectType.isCompoLot();
        }

        @Override
        public boolean isNullNeeded() {
            return objectType.isNullNeeded();
        }

        @Override
        public boolean isNotInDatabase() {
            return objectType.isNotInDatabase();
        }

        @Override
        public boolean hasSoftKey() {
            return objectType.hasSoftKey();
        }

        @Override
        public void postInit() {
            objectType.postInit();
        }

        @Override
        public Field getFieldForColumn(String columnName) throws InvalidCodeException {
            return objectType.getFieldForColumn(columnName);
        }

        @Override
        public Field findFieldForColumn(String columnName) {
            return objectType.findFieldForColumn(columnName);
        }

        @Override
        public Map<String, Index> getIndexes() {
            return objectType.getIndexes();
        }

        @Override
        public Index getClusteredIndex() {
            return objectType.getClusteredIndex();
        }

        /**
         * getField declares InvalidCodeException for an unknown name. The cast holds because the
         * constructor registered "signatureId" with asInteger.
         */
        @Override
        public IntegerField getSignatureIdField() {
            return (IntegerField) getField("signatureId");
        }

        @Override
        public LongLinkField getExecIdField() {
            return (LongLinkField) getField("execId");
        }

        @Override
        public BlobField<PreprocessorContext> getPreprocessorContextBlobField() {
            // Unchecked cast; the blob's element type was fixed by
            // asBlob(PreprocessorContext.class) in the constructor.
            return (BlobField<PreprocessorContext>) getField("preprocessorContext");
        }

        @Override
        public BlobField<MessageLevelContext> getMessageLevelContextBlobField() {
            return (BlobField<MessageLevelContext>) getField("messageLevelContext");
        }
    }
}
