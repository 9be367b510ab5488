/*
 * Turns each created or updated source row of an event-trigger type into instrument event rows
 * keyed by instrument, field, typogen type, source, extended column and event date. Rows are
 * queued into batches rather than written at once. run picks one of two paths: typogen rows
 * produce one event dated by an effective date, and other rows produce one event per changed
 * mapped field, dated by the default first integration date. Key values go through shared operands
 * and accessors, so each event's values must be set before its query, create or update runs.
 * Batches are built lazily on the first run, then applied and closed on commit, and rebuilt on the
 * next run.
 */
package com.brabetor.di.rules.modification.instrument;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.metadescription.multiviews.EventObjectTypeSourceDescription;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.accessors.UpdatableGenericAccessor;
import com.brabetor.core.mo.utils.EventComparatorFieldVisitor;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.sql.update.BatchCreator;
import com.brabetor.core.sql.update.BatchUpdater;
import com.brabetor.core.sql.update.CreateBuilder;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.formats.Format;
import com.brabetor.di.formats.ParametersProvider;
import com.brabetor.di.operation.DirectConstantValue;
import com.brabetor.di.operation.FieldOperation;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.load.LoadFunctor;
import com.brabetor.metamodel.ExtendedModel;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.instrument.InstrumentTypogenType;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.source.InstrEventValueFieldVisitor;
import com.brabetor.metamodel.source.InstrumentEventType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenCharacteristicType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeTypeInitialMoIds;
import com.brabetor.metamodel.typology.internaltypology.TInstrumentFieldTypeType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * One instance is shared by the after-creation and after-update rules of a stream, so the batches,
 * the created-key set and the cached lookups are common to both for the whole commit cycle.
 */
public class InstrumentEventsCreationRuleFunctor implements LoadFunctor.LoadFunctorWithUpdatedFieldsAndPreviousMo {

    /**
     * Target type of every event row created or updated here.
     */
    private static final ObjectType INSTANCE = InstrumentEventType.INSTANCE;

    /**
     * Filled only with key fields of the event type; these operands feed the shared key constraint
     * used by both eventQuery and batchUpdater. INSTR_ID, FIELD_ID, TYPOGEN_TYPE_ID, SOURCE_ID,
     * EXTENDED_COL_ID and EVENT_DATE must be key fields, or their lookups here return null.
     */
    private final Map<Field, ValueOperand> operandByField = new HashMap<>();
    /**
     * Holds every event field except MODIF_DATE; these accessors carry the values read by
     * batchCreator and, for the four typed value columns, by batchUpdater.
     */
    private final Map<Field, UpdatableGenericAccessor> updatableAccessorByField = new HashMap<>();

    private final Dictionary.Stream stream;
    /**
     * Keys of events queued for creation in this commit cycle. A second change to the same key
     * then updates instead of creating twice, even though eventQuery still finds no row.
     */
    private final Set<Key> createdEventMoKeys = new HashSet<>();

    private BatchUpdater batchUpdater;
    private BatchCreator batchCreator;
    private Query eventQuery;
    /**
     * Loaded once and kept across commits, unlike the batches, which are reset.
     */
    private Date defaultFirstIntegrationDate = null;
    private Date today;
    /**
     * Fixed when the functor is built, so every typogen change stamps the instrument with the same
     * modification date.
     */
    private final Date creationDate;

    /**
     * Maps typogen type ids of the instrument entity to characteristic type ids; rebuilt by each
     * initQueries.
     */
    private Map<Integer, Integer> characTypeIdByTypogenTypeId;
    private ValueOperand operand;
    private BatchUpdater instrumentModifDateUpdater;
    private UpdatableGenericAccessor<Date> dateModifAccessor;
    private Integer instrID;

    /**
     * The stream is kept so getTypogenValueStreamField can find which of its fields produced a
     * typogen value.
     */
    protected InstrumentEventsCreationRuleFunctor(Dictionary.Stream stream) {
        this.stream = stream;
        this.creationDate = new Date();
    }
    /**
     * Ignores object types not flagged as event triggers. It then sets the instrument id on the
     * key, picks the event date and fills the event rows. Finally it queues an instrument
     * modification-date update: for typogen rows only when an event was actually written, and for
     * other rows according to updateInstrumentModifDate's rules.
     */
    @Override
    public void run(ManagedObject newMo, ManagedObject previousMo, Set<Field> updatedFields, RulesManager.RulesContext rulesContext) {
        Db db = rulesContext.getDb();
        today = new Date();
        ObjectType objectType = newMo.getObjectType();
        if (!Boolean.TRUE.equals(objectType.getAdditionalData(EventObjectTypeSourceDescription.IS_EVENT_TRIGGER_TABLE))) {
            return;
        }
        // Does nothing after the first run of a commit cycle, because batchUpdater is non-null
        // until applyAllAndClose clears it.
        initQueries(db);
        if (defaultFirstIntegrationDate == null) {
            defaultFirstIntegrationDate = ATTRParamType.getDefaultFirstIntegrationDate(db);
        }

        // The instrument id field differs per trigger type and is named in the type's additional
        // data.
        Integer instrId = ((Integer) newMo.get((Field) objectType.getAdditionalData(EventObjectTypeSourceDescription.INSTR_ID_FIELD)));
        ManagedObjectBuilder moBuilder = ManagedObjectBuilder.init(InstrumentEventType.INSTANCE);

        // Each key value goes to the insert accessor, the key operand and the builder, whose key
        // feeds createdEventMoKeys.
        updatableAccessorByField.get(InstrumentEventType.INSTR_ID).setValue(instrId);
        operandByField.get(InstrumentEventType.INSTR_ID).setValue(instrId);
        moBuilder.set(InstrumentEventType.INSTR_ID, instrId);
        if(isTypogen(newMo)) {
           Date effectiveDate = getEffectiveDate(newMo, rulesContext);
           updateInstrumentEventDateAccessors(effectiveDate , moBuilder);
            boolean realUpdate = processUpdatedFieldsForTypogen(newMo, previousMo, rulesContext, moBuilder);
            if(realUpdate) {
                updateInstrumentModifDate(instrId);
            }
        } else {
           updateInstrumentEventDateAccessors(defaultFirstIntegrationDate, moBuilder);
            boolean realUpdate = processUpdatedFields(newMo, previousMo, updatedFields, objectType, moBuilder);
            updateInstrumentModifDate(newMo, previousMo, realUpdate, instrId);
        }
    }

    /**
     * For the extended instrument type, the date is stamped only on creation or on a real change.
     * For the base instrument type an update is always queued: with a previous row and no real
     * change it rewrites the previous MODIF_DATE, otherwise it writes the current time.
     */
    private void updateInstrumentModifDate(ManagedObject newMo, ManagedObject previousMo, boolean realUpdate, Integer instrID) {
        Date date = new Date();
         if(newMo.getObjectType().equals(ExtendedModel.getExtendedType(InstrumentType.INSTANCE))){
            if(previousMo == null || realUpdate) {
                operand.setValue(instrID);
                dateModifAccessor.setValue(date);
                instrumentModifDateUpdater.update();
            }
        }
        if(newMo.getObjectType().equals(InstrumentType.INSTANCE)) {
            operand.setValue(instrID);
            if (previousMo != null && !realUpdate) {
                dateModifAccessor.setValue(previousMo.get(InstrumentType.MODIF_DATE));
            } else {
                dateModifAccessor.setValue(date);
            }
            instrumentModifDateUpdater.update();
        }
    }
    /**
     * Uses creationDate rather than the current time.
     */
    private void updateInstrumentModifDate( Integer instrID) {
        operand.setValue(instrID);
        dateModifAccessor.setValue(creationDate);
        instrumentModifDateUpdater.update();
    }

    /**
     * Returns true if at least one event was queued. A field whose old and new values compare
     * equal under EventComparatorFieldVisitor is skipped. So is a field with no field id or
     * extended column id for this type; neither sets the result.
     */
    private boolean processUpdatedFields(ManagedObject newMo, ManagedObject previousMo, Set<Field> updatedFields, ObjectType objectType, ManagedObjectBuilder moBuilder) {
        boolean realUpdate = false;
        for (Field updatedField : updatedFields) {
            if (previousMo != null) {
                EventComparatorFieldVisitor visitor = new EventComparatorFieldVisitor(previousMo.get(updatedField), newMo.get(updatedField));
                updatedField.safeVisitField(visitor);
                if (visitor.isEqual()) {
                    continue;
                }
            }
            Integer fieldId = InstrumentEventsRuleUtils.getFieldId(objectType, updatedField);
            Integer extendedColId = InstrumentEventsRuleUtils.getExtendedColId(objectType, updatedField);
            if (fieldId != null && extendedColId != null) {
                // Non-typogen events use the undefined typogen type and source -1 as fixed key
                // parts.
                Integer typogenTypeId = TTypogenTypeType.UNDEFINED.getId();
                Integer sourceId = -1;
                setKeyAccessors(fieldId, typogenTypeId, sourceId, extendedColId, moBuilder);
                setTypedValue(updatedField, newMo);
                createOrUpdate(moBuilder.getMo().getKey());
                realUpdate = true;
            }
        }
        return realUpdate;
    }

    /**
     * Builds a single event with field id MO_TYPOGEN and extended column -1. It returns false when
     * the typogen type has no value field or when createOrUpdateForTypogen skips the write.
     */
    private boolean processUpdatedFieldsForTypogen(ManagedObject newMo, ManagedObject previousMo,
                                                  RulesManager.RulesContext rulesContext, ManagedObjectBuilder moBuilder) {
        Integer fieldId = TInstrumentFieldTypeType.MO_TYPOGEN.getId();
        Integer typogenTypeId = newMo.get(InstrumentTypogenType.TYPOGEN_TYPE_ID);
        Integer sourceId = newMo.get(InstrumentTypogenType.SOURCE_ID);
        // Types in this set are not split by source. For example, a row with source 5 and such a
        // type is keyed with source -1, so all sources share one event.
        if (TTypogenTypeTypeInitialMoIds.CHARAC_EXCLUDED_OF_MULTI_SOURCE.contains(typogenTypeId)) {
            sourceId = -1;
        }
        Integer extendedColId = -1;
        setKeyAccessors(fieldId, typogenTypeId, sourceId, extendedColId, moBuilder);
        Field typogenValueField = getTypogenValueField(typogenTypeId);
        if (typogenValueField == null) {
            return false;
        }
        InstrEventValueFieldVisitor visitor = setTypedValue(typogenValueField, newMo);
        return createOrUpdateForTypogen(typogenValueField, visitor, rulesContext, typogenTypeId, moBuilder.getMo().getKey());
    }

    /**
     * Resolves the column holding the typogen value: typogen type, then characteristic type from
     * the cached map, then the characteristic's field for the FieldValue setting on the typogen
     * type. Returns null when no characteristic is found.
     */
    private Field getTypogenValueField(Integer typogenTypeId) {
        TTypogenCharacteristicType.FieldValue fieldValue = InstrumentTypogenType.INSTANCE.getAdditionalData(TTypogenCharacteristicType.FieldValue.ID);
        Integer characTypeId = characTypeIdByTypogenTypeId.get(typogenTypeId);
        TTypogenCharacteristicType.TypogenCharacteristic characteristic = TTypogenCharacteristicType.TypogenCharacteristic.fromId(characTypeId);
        Field typogenValueField = null;
        if (characteristic != null) {
            typogenValueField = characteristic.getField(fieldValue);
        }
        return typogenValueField;
    }

    /**
     * Must run before eventQuery or either batch is used, since all of them read these shared
     * operands and accessors.
     */
    private void setKeyAccessors(Integer fieldId, Integer typogenTypeId, Integer sourceId, Integer extendedColId, ManagedObjectBuilder moBuilder) {
        operandByField.get(InstrumentEventType.FIELD_ID).setValue(fieldId);
        updatableAccessorByField.get(InstrumentEventType.FIELD_ID).setValue(fieldId);
        moBuilder.set(InstrumentEventType.FIELD_ID, fieldId);

        operandByField.get(InstrumentEventType.TYPOGEN_TYPE_ID).setValue(typogenTypeId);
        updatableAccessorByField.get(InstrumentEventType.TYPOGEN_TYPE_ID).setValue(typogenTypeId);
        moBuilder.set(InstrumentEventType.TYPOGEN_TYPE_ID, typogenTypeId);

        operandByField.get(InstrumentEventType.SOURCE_ID).setValue(sourceId);
        updatableAccessorByField.get(InstrumentEventType.SOURCE_ID).setValue(sourceId);
        moBuilder.set(InstrumentEventType.SOURCE_ID, sourceId);

        operandByField.get(InstrumentEventType.EXTENDED_COL_ID).setValue(extendedColId);
        updatableAccessorByField.get(InstrumentEventType.EXTENDED_COL_ID).setValue(extendedColId);
        moBuilder.set(InstrumentEventType.EXTENDED_COL_ID, extendedColId);
    }

    private boolean isTypogen(ManagedObject newMo) {
        return InstrumentTypogenType.INSTANCE.equals(newMo.getObjectType());
    }

    /**
     * All four typed value accessors are cleared first, so the event carries at most one typed
     * value and none left from the previous event. The visitor converts the source value and picks
     * which value column receives it; with a null field all four stay null and the result is null.
     */
    private InstrEventValueFieldVisitor setTypedValue(Field updatedField, ManagedObject newMo) {
        updatableAccessorByField.get(InstrumentEventType.STRING_VALUE).setValue(null);
        updatableAccessorByField.get(InstrumentEventType.INTEGER_VALUE).setValue(null);
        updatableAccessorByField.get(InstrumentEventType.DOUBLE_VALUE).setValue(null);
        updatableAccessorByField.get(InstrumentEventType.DATE_VALUE).setValue(null);
        InstrEventValueFieldVisitor visitor = null;
        if (updatedField != null) {
            visitor = InstrEventValueFieldVisitor.createToEventFieldVisitor(newMo.get(updatedField));
            updatedField.safeVisitField(visitor);
            Field eventField = visitor.getEventField();
            updatableAccessorByField.get(eventField).setValue(visitor.getToEventFieldValue());
        }
        return visitor;
    }

    /**
     * With no row found and none queued, a null value is skipped and any other value is created.
     * Otherwise the stream field's format parameters can block the update. Blocking cases are:
     * never-overwrite; a null value under either do-not-overwrite-with-nulls mode; or
     * overwrite-if-old-null when there is no stored row or the stored value is not null. For
     * example, stored "A" and new "B" under that mode returns false.
     */
    private boolean createOrUpdateForTypogen(Field typogenValueField, InstrEventValueFieldVisitor visitor, RulesManager.RulesContext rulesContext, Integer typogenTypeId, Key newEventMoKey) {
        // The query's key constraint uses the operands set by setKeyAccessors for this event.
        ManagedObject existingEventMo = eventQuery.executeAsMoList().getFirstOrNull();
        if (existingEventMo == null && !createdEventMoKeys.contains(newEventMoKey)) {
            if (visitor.getToEventFieldValue() == null) {
                return false;
            }
            batchCreator.create();
            createdEventMoKeys.add(newEventMoKey);
            return true;
        }
        Dictionary.StreamField[] fields = stream.getFields();
        Dictionary.StreamField typogenValueStreamField = getTypogenValueStreamField(typogenValueField, typogenTypeId, fields);
        Format format = (Format) rulesContext.getParametersProvider();
        ParametersProvider.FieldFormatParameters fieldFormatParameters = format.getParameters(typogenValueStreamField);
        if (fieldFormatParameters != null && (
                fieldFormatParameters.isNeverOverwriteMode() ||
                        (fieldFormatParameters.isDoNotOverwriteWithNullValuesMode() && visitor.getToEventFieldValue() == null) ||
                        (fieldFormatParameters.isDoNotOverwriteWithNullValuesOrManualChangesMode() && visitor.getToEventFieldValue() == null) ||
                        (fieldFormatParameters.isOverwriteIfOldValueIsNull() && (existingEventMo == null || existingEventMo.get(visitor.getEventField()) != null )))) {
            return false;
        }
        batchUpdater.update();
        return true;
    }

    /**
     * Matches stream fields by name. VALUECODE compares its third targeted field; the four typed
     * value names compare their first targeted field. Any other field matches when it has a
     * constant operation setting TYPOGEN_TYPE_ID to this typogen type id. Returns null when no
     * field matches.
     */
    @Nullable
    private Dictionary.StreamField getTypogenValueStreamField(Field typogenValueField, Integer typogenTypeId, Dictionary.StreamField[] fields) {
        for (Dictionary.StreamField streamField : fields) {
            if ("VALUECODE".equals(streamField.getName())) {
                if (streamField.getTargetedDrimFields()[2].equals(typogenValueField)) {
                    return streamField;
                }
            } else if ("DATE_VALUE".equals(streamField.getName()) || "DOUBLE_VALUE".equals(streamField.getName()) || "STRING_VALUE".equals(streamField.getName()) || "INTEGER_VALUE".equals(streamField.getName())) {
                if (streamField.getTargetedDrimFields()[0].equals(typogenValueField)) {
                    return streamField;
                }
            } else {
                FieldOperation[] fieldOperations = streamField.getOperations();
                for (FieldOperation fieldOperation : fieldOperations) {
                    if ((fieldOperation instanceof DirectConstantValue)) {
                        DirectConstantValue directConstantValue = (DirectConstantValue) fieldOperation;
                        if (directConstantValue.getTargetedField().equals(InstrumentTypogenType.TYPOGEN_TYPE_ID) &&
                                StringUtils.equals(directConstantValue.getConstantValue(), typogenTypeId.toString())) {
                            return streamField;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same create-or-update choice as the typogen path, but with no null check and no format
     * rules, so an existing event is always updated.
     */
    private void createOrUpdate(Key newEventMoKey) {
        if (eventQuery.executeAsMoList().getFirstOrNull() == null && !createdEventMoKeys.contains(newEventMoKey)) {
            batchCreator.create();
            createdEventMoKeys.add(newEventMoKey);
        } else {
            batchUpdater.update();
        }
    }

    /**
     * Tries the EFFECTIVE_DATE value of the current input line first; for base instrument rows it
     * then tries MODIF_DATE. Otherwise it uses the current time, and in every case the time of day
     * is removed.
     */
    private Date getEffectiveDate(ManagedObject newMo, RulesManager.RulesContext rulesContext) {
        Date effectiveDate =getEffectiveDateFromDIS(rulesContext);
        if (newMo.getObjectType().equals(InstrumentType.INSTANCE) &&  effectiveDate == null) {
            effectiveDate = newMo.get(InstrumentType.MODIF_DATE);
        }
        return DateUtils.removeTimeFromDate(Optional.ofNullable(effectiveDate).orElse(new Date()));
    }

    private void updateInstrumentEventDateAccessors(Date date, ManagedObjectBuilder moBuilder) {
        updatableAccessorByField.get(InstrumentEventType.EVENT_DATE).setValue(date);
        operandByField.get(InstrumentEventType.EVENT_DATE).setValue(date);
        moBuilder.set(InstrumentEventType.EVENT_DATE, date);
    }

    /**
     * Returns null when the current line's stream has no EFFECTIVE_DATE field.
     */
    protected Date getEffectiveDateFromDIS(RulesManager.RulesContext rulesContext) {
        Dictionary.StreamField effectiveDateStreamField = rulesContext.getCurrentDISLine().getStream().getField("EFFECTIVE_DATE");
        Date effectiveDate = null;
        if(effectiveDateStreamField != null){
            effectiveDate = (Date) rulesContext.getCurrentDISLine().getValue(effectiveDateStreamField.getFormattedDataField());
        }
        return effectiveDate;
    }

    /**
     * The batches are only written when the rules manager commits.
     */
    @Override
    public RulesManager.OnCommitFunctor getOnCommitFunctor() {
        return followupHandler -> applyAllAndClose();
    }

    /**
     * Builds the event insert, keyed update and lookup query, the typogen characteristic map and
     * the instrument date updater. It also replaces every accessor and operand in the maps with
     * new objects.
     */
    private void initQueries(Db db) {
        if (batchUpdater != null) {
            return;
        }
        CreateBuilder createBuilder = db.getCreateBuilder(INSTANCE);

        // add fixed value : modification date
        createBuilder.insert(InstrumentEventType.MODIF_DATE, today);
        for (Field field : INSTANCE.getFields()) {
            if (InstrumentEventType.MODIF_DATE.equals(field)) { // do not insert again modification date with an accessor
                continue;
            }
            UpdatableGenericAccessor accessor = new UpdatableGenericAccessor();
            updatableAccessorByField.put(field, accessor);
            createBuilder.insertWithAccessor(field, accessor);
        }
        batchCreator = createBuilder.getBatchCreator();

        // One equality operand per key field, joined with AND. eventQuery and batchUpdater share
        // this constraint and so always target the same key.
        List<Constraint> constraintList = new ArrayList<>();
        INSTANCE.getKeyFields().forEach(keyField -> {
            ValueOperand value = new ValueOperand(keyField);
            operandByField.put(keyField, value);
            constraintList.add(Constraints.equal(value));
        });
        Constraint constraint = Constraints.and(constraintList);

        // Updates touch only MODIF_DATE and the four typed value columns; key columns stay as
        // matched.
        batchUpdater = db.getUpdateBuilder(INSTANCE, constraint).update(InstrumentEventType.MODIF_DATE, today)
                .updateWithAccessor(InstrumentEventType.STRING_VALUE, updatableAccessorByField.get(InstrumentEventType.STRING_VALUE))
                .updateWithAccessor(InstrumentEventType.INTEGER_VALUE, updatableAccessorByField.get(InstrumentEventType.INTEGER_VALUE))
                .updateWithAccessor(InstrumentEventType.DOUBLE_VALUE, updatableAccessorByField.get(InstrumentEventType.DOUBLE_VALUE))
                .updateWithAccessor(InstrumentEventType.DATE_VALUE, updatableAccessorByField.get(InstrumentEventType.DATE_VALUE))
                .getBatchUpdater();
        // Not auto-closed because it is re-executed for each event; applyAllAndClose closes it.
        eventQuery = db.getQueryBuilder(INSTANCE, constraint).selectAll().getNotAutoClosedQuery();

        // Restricted to typogen types of the instrument entity; other typogen types get no entry.
        characTypeIdByTypogenTypeId = new HashMap<>();
        db.getQueryBuilder(TTypogenTypeType.INSTANCE, Constraints.equal(TTypogenTypeType.ENTITY_TYPE_ID, TEntityTypeType.INSTRUMENT))
                .select(TTypogenTypeType.CHARAC_TYPE_ID)
                .getQuery()
                .executeAsMoList()
                .forEach(typogenTypeMo -> characTypeIdByTypogenTypeId.put(typogenTypeMo.get(TTypogenTypeType.ID), typogenTypeMo.get(TTypogenTypeType.CHARAC_TYPE_ID)));
        //creation of instrument update date query
        operand =  new ValueOperand(InstrumentType.ID);
        dateModifAccessor = new UpdatableGenericAccessor<>();
        // Targets the instrument whose id is set in operand, writing whatever date is in
        // dateModifAccessor.
        instrumentModifDateUpdater = db.getUpdateBuilder(InstrumentType.INSTANCE, Constraints.equal(InstrumentType.ID, operand))
                .updateWithAccessor(InstrumentType.MODIF_DATE, dateModifAccessor)
                .getBatchUpdater();
    }

    /**
     * Applies instrument dates, then creations, then updates, so updates queued for events created
     * in the same cycle find their rows. The finally block clears the created keys and closes and
     * nulls every batch even if applying fails, so the next run rebuilds them through initQueries.
     */
    private void applyAllAndClose() {
        try {
            if(instrumentModifDateUpdater != null) {
                instrumentModifDateUpdater.applyAll();
            }
            if (batchCreator != null) {
                batchCreator.applyAll();
            }
            if (batchUpdater != null) {
                batchUpdater.applyAll();
            }
        } finally {
            createdEventMoKeys.clear();
            if(instrumentModifDateUpdater != null) {
                instrumentModifDateUpdater.close();
                instrumentModifDateUpdater = null;
            }
            if (batchCreator != null) {
                batchCreator.close();
                batchCreator = null;
            }
            if (batchUpdater != null) {
                batchUpdater.close();
                batchUpdater = null;
            }
            if (eventQuery != null) {
                eventQuery.close();
                eventQuery = null;
            }
        }
    }
}
