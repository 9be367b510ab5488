/*
 * Builds and edits an event summary table for one instrument inside a local MoSet. initModel turns
 * each AttrInstrumentTypogen record into one EventSummaryType row, backed by a private
 * InternalModel that remembers the typogen's source, type, begin date and value and the
 * InstrumentEvent it matched, if any. The package-private edit methods change a row's date or
 * value, add blank rows from the current selection or delete selected rows, and mirror each change
 * onto InstrumentEvent objects in the same MoSet. Every row key maps to its InternalModel in
 * keyToInternalModel, so rows must come from this model, and typogen type ids touched by edits
 * accumulate until the next initModel.
 */
package com.brabetor.client.datamgt.instrument.management.characteristics.events;

import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSorter;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.operators.OpStringifierProperties;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.stringifier.BooleanStringifier;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.instrument.AttrInstrumentTypogenType;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.misc.AttrParamUtils;
import com.brabetor.metamodel.source.InstrumentEventType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.generic.TTypogenCharacteristicType.TypogenCharacteristic;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.internaltypology.TInstrumentFieldTypeType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;

/**
 * Also acts as a MoStringifier whose toString renders a summary row by its precomputed VALUE text.
 */
public class EventSummaryModel implements MoStringifier {

    /**
     * Single MoSet holding the typogens, events, data providers, typogen types and the summary
     * rows; every read and write of this model goes through it.
     */
    private final MoSet localMoSet;
    /**
     * Source of the current selections read by addNewEvent and removeSelections.
     */
    private final MoSelectionHandler selectionHandler;

    /**
     * Row key to its backing InternalModel; filled by createEventSummaryMo, entries removed by
     * removeSelections, cleared by initModel.
     */
    private final Map<Key, InternalModel> keyToInternalModel = new HashMap<>();
    /**
     * Instrument id written into the key of every InstrumentEvent this model creates.
     */
    private final Integer instrumentId;
    /**
     * Compared with typogen begin dates in InternalModel.isLinkedToEventMo to decide whether an
     * event date must match exactly.
     */
    private Date firstIntegrationDate;
    /**
     * Ids of mixed-source data providers; each InternalModel checks its source against them to set
     * isMixedSource and its overwrite text.
     */
    private Set<Integer> allMixedSourceIds;
    /**
     * Callbacks run after addNewEvent and the two update methods; removeSelections does not run
     * them.
     */
    private final List<RefreshFunctor> refreshFunctors = new ArrayList<>();
    /**
     * Typogen type ids of every row added, removed or written through to events, whatever its
     * source; cleared only by initModel.
     */
    private final Set<Integer> impactedMixedSourcesTypogensIds = new HashSet<>();

    /**
     * Builds the whole table at once, so the MoSet must already hold the typogens, events,
     * providers and typogen types.
     */
    EventSummaryModel(MoSet localMoset, MoSelectionHandler selectionHandler, Integer instrumentId) {
        this.localMoSet = localMoset;
        this.selectionHandler = selectionHandler;
        this.instrumentId = instrumentId;
        initModel();
    }

    /**
     * Rebuilds all summary rows from scratch and can be called again later; rows, the key map and
     * the impacted ids are all dropped first.
     */
    void initModel() {
        /**
         * Step 0 - Reset
         */
        localMoSet.reset(EventSummaryType.INSTANCE, Collections.emptyList());
        // The map is cleared with the rows because its keys point at rows removed by the reset;
        // the static id counter in InternalModel is not reset, so new row keys never reuse old
        // ids.
        keyToInternalModel.clear();
        impactedMixedSourcesTypogensIds.clear();
        /**
         * Step 1 - load all instrument events, sorted by event date
         */
        final MoList instrumentEventMos = localMoSet.getAll(InstrumentEventType.INSTANCE, MoFilter.ALL)
                                                    .sort(MoSorter.initWithField(InstrumentEventType.EVENT_DATE));
        /**
         * Step 2 - Load the first integration date from attr_param ( {@link ATTRParamType#MO_INSTR_INTEG_DATE} ), or its default.
         */
        firstIntegrationDate = ATTRParamType.getDefaultFirstIntegrationDate(AttrParamUtils.getValue(ATTRParamType.MO_INSTR_INTEG_DATE.getParamName(), localMoSet));
        /**
         * Step 3 - Load all mixed source data
         */
        allMixedSourceIds = MoUtils.getDistinctValues(localMoSet.getAll(TDataProviderType.INSTANCE, TDataProviderType.getMixedSourcesMoFilter()), TDataProviderType.ID);
        /**
         * Step 4 - Load all typogens
         */
        final MoList allAttrInstrumentTypogens = localMoSet.getAll(AttrInstrumentTypogenType.INSTANCE)
                                                           .sort(MoSorter.initWithField(AttrInstrumentTypogenType.BEGIN_DATE))
                                                           .sort(MoSorter.initWithField(AttrInstrumentTypogenType.SOURCE_ID));
        /**
         * Step 5 - for each typogen, check if exist a linked instrument event (same source_id, same typogen type and, where required, same date as typogen begin date)
         */
        for (final ManagedObject attrInstrumentTypogen : allAttrInstrumentTypogens) {
            // The model starts unlinked; its line completeness will come from the typogen's own
            // value and begin date.
            InternalModel internalModel = initInternalModelFromAttrInstTypogen(allMixedSourceIds, attrInstrumentTypogen);

            // Events are scanned in event-date order, so when several match, the earliest-dated
            // one is linked and the break ends the scan.
            for (final ManagedObject instrumentEventMo : instrumentEventMos) {
                if (internalModel.isLinkedToEventMo(instrumentEventMo, firstIntegrationDate)) {
                    internalModel.setInstrumentEventMo(instrumentEventMo);
                    break;
                }
            }
            // Linking happens before the row exists, so setInstrumentEventMo skips its row writes
            // while the key is null and createEventSummaryMo writes the overwrite text and date
            // itself.
            internalModel.createEventSummaryMo(keyToInternalModel);
        }
        localMoSet.rebase();
    }

    @NotNull
    private InternalModel initInternalModelFromAttrInstTypogen(Set<Integer> allMixedSourceIds, ManagedObject attrInstrumentTypogen) {
        final Integer typogenTypeId  = attrInstrumentTypogen.get(AttrInstrumentTypogenType.TYPOGEN_TYPE_ID);
        ManagedObject typogenTypeOfEvent = localMoSet.find(TTypogenTypeType.INSTANCE, TTypogenTypeType.ID, typogenTypeId).getFirstOrNull();
        TypogenCharacteristic typogenCharacteristic = TypogenCharacteristic.fromId(typogenTypeOfEvent.get(TTypogenTypeType.CHARAC_TYPE_ID));
        // The same characteristic also maps to a field on EventSummaryType and
        // InstrumentEventType, which is how values move between the three types.
        Field valueField = typogenCharacteristic.getField(AttrInstrumentTypogenType.INSTANCE);
        InternalModel internalModel = new InternalModel(allMixedSourceIds,
                attrInstrumentTypogen.get(AttrInstrumentTypogenType.SOURCE_ID),
                typogenTypeId,
                attrInstrumentTypogen.get(AttrInstrumentTypogenType.BEGIN_DATE),
                attrInstrumentTypogen.get(valueField),
                typogenCharacteristic,
                localMoSet);
        return internalModel;
    }

    private void refreshUI() {
        // Runs the registered functors in registration order.
        refreshFunctors.forEach(RefreshFunctor::refresh);
    }

    /**
     * Adds a blank row for the last selected typogen type and data provider; both must be
     * selected. With no date or value the row starts incomplete, and no InstrumentEvent is created
     * until updateEventInDb sees both.
     */
    void addNewEvent() {
        ManagedObject typogenTypeMo = selectionHandler.getLastSelectedMo(TTypogenTypeType.INSTANCE);
        ManagedObject dataProviderMo = selectionHandler.getLastSelectedMo(TDataProviderType.INSTANCE);

        Integer sourceID = dataProviderMo.get(TDataProviderType.ID);
        Integer typogenId = typogenTypeMo.get(TTypogenTypeType.ID);
        TypogenCharacteristic typogenCharacteristic = TypogenCharacteristic.fromId(typogenTypeMo.get(TTypogenTypeType.CHARAC_TYPE_ID));

        InternalModel newLine = new InternalModel(allMixedSourceIds, sourceID, typogenId, null, null, typogenCharacteristic, localMoSet);
        newLine.createEventSummaryMo(keyToInternalModel);
        // The type is marked impacted even though nothing has been written to events yet.
        impactedMixedSourcesTypogensIds.add(typogenId);
        refreshUI();
    }

    /**
     * Deletes every selected summary row and, for rows linked to an event, that event as well; a
     * null selection does nothing.
     */
    void removeSelections() {
        ManagedObject[] lastEventSummaries = selectionHandler.getLastSelectedMos(EventSummaryType.INSTANCE);
        if (lastEventSummaries != null) {
            for (ManagedObject lastEventSummary : lastEventSummaries) {
                InternalModel internalModel = keyToInternalModel.remove(lastEventSummary.getKey());
                if (internalModel.hasEvent()) {
                    ManagedObject instrumentEventMo = internalModel.getInstrumentEvent();
                    // Before the event is deleted, every event of the same typogen type and source
                    // gets a fresh MODIF_DATE, so the deletion leaves a trace on the sibling
                    // events.
                    updateModificationDateToForceUpdateByVersionning(instrumentEventMo);
                    localMoSet.delete(instrumentEventMo.getKey());
                }
                // The type id is read from the row before the row itself is deleted.
                impactedMixedSourcesTypogensIds.add(lastEventSummary.get(EventSummaryType.TYPOGEN_TYPE_ID));
                localMoSet.delete(lastEventSummary.getKey());
            }
        }
    }

    /**
     * Sets MODIF_DATE to the current time on all events sharing the given event's typogen type and
     * source, the given event included.
     */
    private void updateModificationDateToForceUpdateByVersionning(ManagedObject instrumentEvent) {
        Integer typogenTypeId = instrumentEvent.get(InstrumentEventType.TYPOGEN_TYPE_ID);
        Integer sourceId = instrumentEvent.get(InstrumentEventType.SOURCE_ID);
        MoList eventToUpdateModifDate = localMoSet.getAll(InstrumentEventType.INSTANCE,
                new AndFilter(
                        new MoFieldFilter(InstrumentEventType.TYPOGEN_TYPE_ID, typogenTypeId),
                        new MoFieldFilter(InstrumentEventType.SOURCE_ID, sourceId)));
        eventToUpdateModifDate.forEach((instrEventMo) -> localMoSet.update(instrEventMo.getKey(), InstrumentEventType.MODIF_DATE, new Date()));
    }

    /**
     * Handles a date edit: writes the date to the row, then passes the row's value from its
     * characteristic field, so an event is created or moved only when both date and value are
     * present.
     */
    void updateSummaryTypeDate(ManagedObject eventSummary, Date targetEventDate) {
        final Integer typogenTypeId = eventSummary.get(EventSummaryType.TYPOGEN_TYPE_ID);
        InternalModel internalModel = keyToInternalModel.get(eventSummary.getKey());
        Field targetField = internalModel.getTypogenCharacteristic().getField(EventSummaryType.INSTANCE);
        // Read before the date update; when no value is set it is null, and updateEventInDb then
        // leaves events alone unless the row was already complete.
        Object targetValue = eventSummary.get(targetField);
        localMoSet.update(eventSummary.getKey(), EventSummaryType.EVENT_DATE, targetEventDate);
        updateEventInDb(internalModel, eventSummary, typogenTypeId, targetValue, targetEventDate);
        refreshUI();
    }

    /**
     * Handles a value edit: stores the raw value in the characteristic field, refreshes the VALUE
     * display text, then writes through with the row's date.
     */
    void updateSummaryTypeValue(ManagedObject eventSummaryMo, Object value) {
        InternalModel internalModel = keyToInternalModel.get(eventSummaryMo.getKey());
        final Integer typogenTypeId = eventSummaryMo.get(EventSummaryType.TYPOGEN_TYPE_ID);
        Field targetField = internalModel.getTypogenCharacteristic().getField(EventSummaryType.INSTANCE);
        // A characteristic without an EventSummaryType field skips the row writes but still
        // reaches updateEventInDb.
        if (targetField != null) {
            localMoSet.update(eventSummaryMo.getKey(), targetField, value);
            String stringifiedValue = internalModel.getTypogenCharacteristic().getStringifiedValue(eventSummaryMo, typogenTypeId, localMoSet, new OpStringifierProperties(8, '.').withRemoveTrailingZeros());
            // An empty rendering is stored as null, so VALUE never holds an empty string from this
            // path.
            stringifiedValue = StringUtils.isEmptyString(stringifiedValue) ? null : stringifiedValue;
            localMoSet.update(eventSummaryMo.getKey(), EventSummaryType.VALUE, stringifiedValue);

        }
        updateEventInDb(internalModel, eventSummaryMo, typogenTypeId, value, eventSummaryMo.get(EventSummaryType.EVENT_DATE));
        refreshUI();
    }

    /**
     * Writes a row edit through to InstrumentEvent objects. Nothing happens unless the row was
     * complete before (LINE_COMPLETE, read as isInDb) or the new date and value are both non-null;
     * for example a new row given only a date is left untouched and its type is not marked
     * impacted.
     */
    private void updateEventInDb(InternalModel internalModel, ManagedObject currentEventSummuryTypeMo, final Integer typogenTypeId, Object targetValue, Date targetEventDate) {
        Field targetEventValueField = internalModel.getTypogenCharacteristic().getField(InstrumentEventType.INSTANCE);

        final boolean isInDb = currentEventSummuryTypeMo.get(EventSummaryType.LINE_COMPLETE);
        final boolean lineComplete = targetEventDate != null && targetValue != null;

        if (isInDb || lineComplete) {
            /**
             * Boolean values are stored as Integer values in the instrument event.
             */
            if (isInDb && internalModel.hasEvent()) {

                // An unchanged date means the event key still fits, so the event is updated in
                // place; LINE_COMPLETE follows the new values and turns false when the value is
                // cleared.
                if (Objects.equals(internalModel.getInstrumentEvent().get(InstrumentEventType.EVENT_DATE), targetEventDate)) {
                    /**
                     * case 1 : the date is unchanged : update the summary value + update the event value
                     */
                    Field eventsummaryTypeField = internalModel.getTypogenCharacteristic().getField(EventSummaryType.INSTANCE);
                    localMoSet.update(currentEventSummuryTypeMo.getKey(), eventsummaryTypeField, targetValue);
                    localMoSet.update(currentEventSummuryTypeMo.getKey(), EventSummaryType.LINE_COMPLETE, lineComplete);

                    updateInstrumentEventInMoSet(targetValue, targetEventValueField, internalModel.getInstrumentEvent().getKey());
                } else {
                    /**
                     * case 2 : we have edited the date field : remove current event in db from moset ; add new event with new date in moset + update value field
                     */
                    Key oldEventKey = internalModel.getInstrumentEvent().getKey();
                    // The event date is part of the key, so a date change creates a new event and
                    // deletes the old one. Example: a row linked to an event on D1 is edited to
                    // D2; if no event exists on D2, one is created with the value, then the D1
                    // event is deleted.
                    boolean notKeyDuplicate = insertNewEvent(currentEventSummuryTypeMo, typogenTypeId, targetValue, targetEventDate, internalModel, targetEventValueField);
                    if (notKeyDuplicate) {
                        // The old event is deleted only after the new one exists, so the row
                        // always keeps a linked event.
                        localMoSet.delete(oldEventKey);
                        localMoSet.update(currentEventSummuryTypeMo.getKey(), EventSummaryType.LINE_COMPLETE, lineComplete);
                    } else {
                        // an event with the new date already exists : the line keeps its current event and date
                        localMoSet.update(currentEventSummuryTypeMo.getKey(), EventSummaryType.EVENT_DATE, internalModel.getInstrumentEvent().get(InstrumentEventType.EVENT_DATE));
                    }
                }
            } else if (internalModel.hasEvent()) {
                // Reached with a linked event when the row was not complete and now has both date
                // and value: only the event's value is written, its date is left as it is.
                updateInstrumentEventInMoSet(targetValue, targetEventValueField, internalModel.getInstrumentEvent().getKey());
                localMoSet.update(currentEventSummuryTypeMo.getKey(), EventSummaryType.LINE_COMPLETE, true);
            } else {
                // No linked event: one is created under the row's date; on a key clash the row's
                // date is cleared and the row stays incomplete, so another date must be chosen.
                boolean notKeyDuplicate = insertNewEvent(currentEventSummuryTypeMo, typogenTypeId, targetValue, targetEventDate, internalModel, targetEventValueField);
                if (notKeyDuplicate) {
                    localMoSet.update(currentEventSummuryTypeMo.getKey(), EventSummaryType.LINE_COMPLETE, true);
                } else {
                    localMoSet.update(currentEventSummuryTypeMo.getKey(), EventSummaryType.EVENT_DATE, null);
                }
            }
            // Marked in every branch, failed inserts included.
            impactedMixedSourcesTypogensIds.add(typogenTypeId);
        }
    }

    /**
     * Builds the full InstrumentEvent key from instrument, date, the MO_TYPOGEN field, typogen
     * type, default extended column and the row's source, and returns false without changes when
     * it already exists. On success the event is linked to the InternalModel, which also sets the
     * row's overwrite text and LINE_COMPLETE, then receives the value.
     */
    private boolean insertNewEvent(ManagedObject currentEventSummuryTypeMo, Integer typogenTypeId, Object targetValue, Date targetEventDate, InternalModel internalModel, Field targetEventValueField) {
        Key eventKey = KeyBuilder.init(InstrumentEventType.INSTANCE)
                                 .set(InstrumentEventType.INSTR_ID, instrumentId)
                                 .set(InstrumentEventType.EVENT_DATE, targetEventDate)
                                 .set(InstrumentEventType.FIELD_ID, TInstrumentFieldTypeType.MO_TYPOGEN.getId())
                                 .set(InstrumentEventType.TYPOGEN_TYPE_ID, typogenTypeId)
                                 .set(InstrumentEventType.EXTENDED_COL_ID, InstrumentEventType.EXTENDED_COL_ID.getDefaultValue())
                                 .set(InstrumentEventType.SOURCE_ID, currentEventSummuryTypeMo.get(EventSummaryType.SOURCE_ID))
                                 .getKey();
        if (localMoSet.contains(eventKey)) {
            // an event with this key already exists : nothing is inserted and the caller keeps the line incomplete
            return false;
        }
        ManagedObject newEvent = localMoSet.create(eventKey);
        internalModel.setInstrumentEventMo(newEvent);
        updateInstrumentEventInMoSet(targetValue, targetEventValueField, eventKey);
        // mark the new event as modified now
        localMoSet.update(eventKey, InstrumentEventType.MODIF_DATE, new Date());
        return true;
    }

    private void updateInstrumentEventInMoSet(Object targetValue, Field targetEventValueField, Key instrumentEventKey) {
        // Booleans go through BooleanUtils to an integer; feedEventSummaryValue does the reverse
        // when rows are built.
        if (targetValue instanceof Boolean) {
            targetValue = BooleanUtils.getInteger((Boolean) targetValue);
        }
        localMoSet.update(instrumentEventKey, targetEventValueField, targetValue);
    }

    @Override
    public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
        if (mo != null) {
            return mo.get(EventSummaryType.VALUE);
        }
        return null;
    }

    Field getTargetValueField(ManagedObject selectedMo) {
        // Only rows created by this model have an InternalModel behind their key.
        InternalModel internalModel = keyToInternalModel.get(selectedMo.getKey());
        return internalModel.getEventSummaryTargetValueField();
    }

    boolean isAnEventLine(ManagedObject mo) {
        // True when the row is linked to an InstrumentEvent, either found in initModel or created
        // by an edit.
        final InternalModel internalModel = keyToInternalModel.get(mo.getKey());
        return internalModel.hasEvent();
    }

    /**
     * Returns the first row with matching typogen type, source and date; Objects.equals lets a
     * null date match rows whose date is unset, such as new rows from addNewEvent.
     */
    ManagedObject findLine(Integer typogenId, Integer sourceId, Date value) {
        return localMoSet.getAll(EventSummaryType.INSTANCE,
                mo -> Objects.equals(mo.get(EventSummaryType.TYPOGEN_TYPE_ID), typogenId)
                        && Objects.equals(mo.get(EventSummaryType.SOURCE_ID), sourceId)
                        && Objects.equals(mo.get(EventSummaryType.EVENT_DATE), value))
                         .getFirstOrNull();
    }

    boolean hasIncompleteLine() {
        // True while any row lacks a date or value or could not get an event, for example right
        // after addNewEvent.
        List<ManagedObject> list = localMoSet.getAll(EventSummaryType.INSTANCE, mo -> !mo.get(EventSummaryType.LINE_COMPLETE));
        return !list.isEmpty();
    }

    void registerRefreshFunctor(RefreshFunctor functor) {
        this.refreshFunctors.add(functor);
    }

    Set<Integer> getImpactedMixedSourcesTypogensIds() {
        // Returns the live set itself, so callers see later additions and the clear done by
        // initModel.
        return impactedMixedSourcesTypogensIds;
    }

    /**
     * This private class aims to store the many links between the three objects that handle the typogen creation : {@link AttrInstrumentTypogenType}, {@link EventSummaryType}, {@link InstrumentEventType}.
     */
    private static class InternalModel {
        /**
         * Static, so the counter runs on across all EventSummaryModel instances and rebuilds,
         * giving each row key a fresh id.
         */
        private final static AtomicInteger idProvider = new AtomicInteger(0);

        /**
         * Set once from the source id; drives the overwrite text and the date check in
         * isLinkedToEventMo.
         */
        private final boolean isMixedSource;
        private final TypogenCharacteristic typogenCharacteristic;
        private final Integer sourceId;
        private final Integer typogenTypeId;
        private final Date beginDate;
        /**
         * Null until linked; besides the row key, the only link that changes after construction.
         */
        private ManagedObject instrumentEvent;
        /**
         * Typogen value as read from its characteristic column, null for rows from addNewEvent;
         * later edits never change it.
         */
        private final Object value;
        private final MoSet moSet;
        /**
         * Key of the summary row, null until createEventSummaryMo runs.
         */
        private Key key;

        InternalModel(Set<Integer> allMixedSourceIds, Integer sourceId, Integer typogenTypeId, Date beginDate, Object value, TypogenCharacteristic typogenCharacteristic, MoSet localMoSet) {
            this.sourceId = sourceId;
            this.isMixedSource = allMixedSourceIds.contains(this.sourceId);
            this.typogenTypeId = typogenTypeId;
            this.beginDate = beginDate;
            this.typogenCharacteristic = typogenCharacteristic;
            this.value= value;
            this.moSet = localMoSet;
        }

        String getOverwriteText() {
            // Non-mixed sources show empty text; mixed sources show whether an event is linked.
            if (isMixedSource) {
                if (this.instrumentEvent != null) {
                    return "yes";
                } else {
                    return "no";
                }
            } else {
                return "";
            }
        }

        /**
         * Matches only while unlinked and on equal source and typogen type. If the typogen begins
         * on the first integration date, a non-mixed source links to an event of any date while a
         * mixed source needs equal dates; otherwise the dates must be equal. Example: begin date
         * equals first integration date and the event is dated later: linked for a non-mixed
         * source, not for a mixed one.
         */
        boolean isLinkedToEventMo(ManagedObject instrEvent, Date attrParamBeginDate) {
            boolean isLinked = instrumentEvent == null
                    && Objects.equals(instrEvent.get(InstrumentEventType.SOURCE_ID), sourceId)
                    && Objects.equals(instrEvent.get(InstrumentEventType.TYPOGEN_TYPE_ID), typogenTypeId);
            if (isLinked) {
                if (Objects.equals(getTypogenBeginDate(), attrParamBeginDate)) {
                    // we have to control the date for mixedsources
                    return !isMixedSource || Objects.equals(instrEvent.get(InstrumentEventType.EVENT_DATE), getTypogenBeginDate());
                }
                return Objects.equals(instrEvent.get(InstrumentEventType.EVENT_DATE), getTypogenBeginDate());
            }
            return false;
        }

        ManagedObject getInstrumentEvent() {
            return instrumentEvent;
        }

        void setInstrumentEventMo(ManagedObject instrumentEvent) {
            // Before the row exists this only stores the event; afterwards it also refreshes the
            // overwrite text and marks the row complete.
            this.instrumentEvent = instrumentEvent;
            // update eventSummaryMo
            if (key != null) {
                moSet.update(key, EventSummaryType.IS_OVERWRITE, getOverwriteText());
                moSet.update(key, EventSummaryType.LINE_COMPLETE, true);
            }

        }

        void createEventSummaryMo(Map<Key, InternalModel> keyToInternalModel) {
            // Creates the row with a fresh id, registers it in the shared map, then fills type,
            // source, date, overwrite text, value and completeness.
            key = moSet.create(KeyBuilder.createSingle(EventSummaryType.INSTANCE, idProvider.getAndIncrement())).getKey();
            keyToInternalModel.put(key, this);
            moSet.update(key, EventSummaryType.TYPOGEN_TYPE_ID, typogenTypeId);
            moSet.update(key, EventSummaryType.SOURCE_ID, sourceId);
            /**
             * if a linked instrument event exists with a different date, its date is used.
             * otherwise the date is the typogen begin date.
             */
            Date attrInstrumentTypogenDate = getTypogenBeginDate();
            // At build time a different event date only arises for a non-mixed source whose begin
            // date equals the first integration date, since isLinkedToEventMo requires equal dates
            // in every other case.
            if (instrumentEvent != null && !Objects.equals(instrumentEvent.get(InstrumentEventType.EVENT_DATE), attrInstrumentTypogenDate)) {
                moSet.update(key, EventSummaryType.EVENT_DATE, instrumentEvent.get(InstrumentEventType.EVENT_DATE));
            } else {
                moSet.update(key, EventSummaryType.EVENT_DATE, attrInstrumentTypogenDate);
            }
            moSet.update(key, EventSummaryType.IS_OVERWRITE, getOverwriteText());
            feedEventSummaryValue();
            // Completeness reflects the typogen's own value and date, so a row with a null value
            // starts incomplete even when linked.
            moSet.update(key, EventSummaryType.LINE_COMPLETE, value != null && beginDate != null);
        }


        Date getTypogenBeginDate() {
            return beginDate;
        }

        TypogenCharacteristic getTypogenCharacteristic() {
            return typogenCharacteristic;
        }

        Field getEventSummaryTargetValueField() {
            return typogenCharacteristic.getField(EventSummaryType.INSTANCE);
        }

        private void feedEventSummaryValue() {
            // Boolean fields hold integers in the typogen, so there the value must be an Integer
            // and is turned into a Boolean. VALUE text uses the same stringifier settings as
            // updateSummaryTypeValue; with no value, only boolean rows get text, showing the
            // field's default.
            Field targetField = getEventSummaryTargetValueField();
            if (value != null) {
                if (Objects.equals(targetField, EventSummaryType.BOOL_VALUE)) {
                    moSet.update(key, targetField, BooleanUtils.getBoolean((Integer) value));
                } else {
                    moSet.update(key, targetField, value);
                }
                moSet.update(key, EventSummaryType.VALUE, this.getTypogenCharacteristic().getStringifiedValue(this.moSet.getMo(key), this.typogenTypeId, this.moSet, new OpStringifierProperties(8, '.').withRemoveTrailingZeros()));
            } else {
                if (Objects.equals(targetField, EventSummaryType.BOOL_VALUE)) {
                    moSet.update(key, EventSummaryType.VALUE, new BooleanStringifier().toString(EventSummaryType.BOOL_VALUE.getDefaultValue()));
                }
            }
        }

        boolean hasEvent() {
            return instrumentEvent != null;
        }
    }

    Date getFirstIntegrationDate() {
        // Value loaded by the latest initModel.
        return firstIntegrationDate;
    }

}
