/*
 * Copies changes made in a local MO set onto the panel's MO set as rows versioned by date, then
 * brings the local set into line. Typogen and external code rows that are created are re-keyed
 * with dateToApply as their begin date. An update to such a row whose begin date differs creates a
 * new version and closes the old row by setting its END_DATE to dateToApply; an update on the same
 * date is applied in place. Other types are updated directly. Updated keys are recorded, and
 * synchronizeLocalMoSet must be called after the visit to apply them locally.
 */
package com.brabetor.client.checks.instrument.results;

import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.metamodel.FieldValueSet;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.mo.ChangeSetVisitor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSorter;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.instrument.AttrInstrumentTypogenType;
import com.brabetor.metamodel.instrument.InstrExternalCodeType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * To synchronize the global MO Set with the local one
 */
class DynamicChangeSetVisitor implements ChangeSetVisitor {
  /**
   * Maps each external code key written by visitUpdate to the field values that must be copied
   * into the local set later.
   */
  private final Map<Key, FieldValueSet> externalCodeKeysToCreate = new HashMap<>();
  /**
   * External code rows closed in the global set because a new version replaced them; they get the
   * same END_DATE locally.
   */
  private final ArrayList<Key> externalCodeKeysToUpdate = new ArrayList<>();

  /**
   * Typogen counterparts of the two external code collections above.
   */
  private final Map<Key, FieldValueSet> typogenKeysToCreate = new HashMap<>();
  private final ArrayList<Key> typogenKeysToUpdate = new ArrayList<>();
  /**
   * Begin date of every new version and end date of every row it replaces.
   */
  private final Date dateToApply;
  private final MoSet localMoSet;
  private final MoPanelContext moPanelContext;

  DynamicChangeSetVisitor(Date dateToApply, MoSet localMoSet, MoPanelContext moPanelContext) {
    this.dateToApply = dateToApply;
    this.localMoSet = localMoSet;
    this.moPanelContext = moPanelContext;
  }

  @Override
  public void visitCreate(Key moKey, FieldValueSet fieldValues, int changeCount) throws Exception {
    final MoSet moSet = moPanelContext.getMoSet();
    if (AttrInstrumentTypogenType.INSTANCE.equals(moKey.getObjectType())) {
      Key key;
      // Keeps the four identifying parts of the original key and swaps the begin date for
      // dateToApply.
      key = KeyBuilder.init(AttrInstrumentTypogenType.INSTANCE).set(AttrInstrumentTypogenType.ATINS_ID, moKey.getValue(AttrInstrumentTypogenType.ATINS_ID))
          .set(AttrInstrumentTypogenType.RELEASE_NUMBER, moKey.getValue(AttrInstrumentTypogenType.RELEASE_NUMBER))
          .set(AttrInstrumentTypogenType.TYPOGEN_TYPE_ID, moKey.getValue(AttrInstrumentTypogenType.TYPOGEN_TYPE_ID))
          .set(AttrInstrumentTypogenType.SOURCE_ID, moKey.getValue(AttrInstrumentTypogenType.SOURCE_ID)).set(AttrInstrumentTypogenType.BEGIN_DATE, dateToApply)
          .getKey();
      moSet.create(key);
      fieldValues.safeApplyOnFields((field, value, oldValue) -> moSet.update(key, field, value));
      // The local create under the original key is cancelled before the row is recreated under the
      // dated key, so the local set does not hold both.
      localMoSet.cancelAllChanges(moKey);
      localMoSet.create(key);
      fieldValues.safeApplyOnFields((field, value, oldValue) -> localMoSet.update(key, field, value));
      localMoSet.rebase(key);
    } else if (InstrExternalCodeType.INSTANCE.equals(moKey.getObjectType())) {
      // Unlike typogen, this also sets the end date from any later version and stamps modification
      // dates.
      Key key = createNewExternalCode(moKey, moSet);

      fieldValues.safeApplyOnFields((field, value, oldValue) -> moSet.update(key, field, value));
      localMoSet.cancelAllChanges(moKey);
      localMoSet.create(key);
      fieldValues.safeApplyOnFields((field, value, oldValue) -> localMoSet.update(key, field, value));
      localMoSet.rebase(key);
    }
  }

  @Override
  public void visitUpdate(Key moKey, FieldValueSet fieldValues, int changeCount) throws Exception {
    final MoSet moSet = moPanelContext.getMoSet();
    if (AttrInstrumentTypogenType.INSTANCE.equals(moKey.getObjectType())) {
      Key key = moKey;
      // When the begin dates differ, the changed fields go onto a new row keyed on dateToApply and
      // the old row's END_DATE becomes dateToApply. When they match, the row is edited in place.
      if (DateUtils.notEquals(moKey.getValue(AttrInstrumentTypogenType.BEGIN_DATE), dateToApply)) {
        key = createNewTypogen(moKey, moSet);
        // The old row is closed only when a new version was created.
        applyChanges(moKey, fieldValues, key, AttrInstrumentTypogenType.END_DATE, moSet);
      } else {
        fieldValues.safeApplyOnFields((field, value, oldValue) -> moSet.update(moKey, field, value));
      }

      // Both cases are recorded here; the local set is changed only later, in
      // synchronizeLocalMoSet.
      populateLists(moKey, fieldValues, key, typogenKeysToCreate, typogenKeysToUpdate);

    } else if (InstrExternalCodeType.INSTANCE.equals(moKey.getObjectType())) {
      Key key = moKey;
      if (DateUtils.notEquals(moKey.getValue(InstrExternalCodeType.BEGIN_DATE), dateToApply)) {
        key = createNewExternalCode(moKey, moSet);
        applyChanges(moKey, fieldValues, key, InstrExternalCodeType.END_DATE, moSet);
      } else {
        fieldValues.safeApplyOnFields((field, value, oldValue) -> moSet.update(moKey, field, value));
      }
      populateLists(moKey, fieldValues, key, externalCodeKeysToCreate, externalCodeKeysToUpdate);

    } else {
      // Other types need no versioning, so the local row is rebased right away.
      fieldValues.safeApplyOnFields((field, value, oldValue) -> moSet.update(moKey, field, value));
      localMoSet.rebase(moKey);
    }

  }

  @Override
  public void visitDelete(Key moKey) throws Exception {
    // Nothing is deleted from either set; only the pending changes for the key are dropped in
    // both.
    final MoSet moSet = moPanelContext.getMoSet();
    moSet.cancelAllChanges(moKey);
    localMoSet.cancelAllChanges(moKey);
  }

  /**
   * Updates the local MO set in order to synchronize with the global MO set
   */
  void synchronizeLocalMoSet() {
    synchronizeLocalMoSet(typogenKeysToUpdate, typogenKeysToCreate, AttrInstrumentTypogenType.END_DATE);
    synchronizeLocalMoSet(externalCodeKeysToUpdate, externalCodeKeysToCreate, InstrExternalCodeType.END_DATE);
  }

  /**
   * The order keeps the new row filled before the old one is closed at dateToApply.
   */
  private void applyChanges(Key moKey, FieldValueSet fieldValues, Key key, DateField dateField, final MoSet moSet) {
    fieldValues.safeApplyOnFields((field, value, oldValue) -> moSet.update(key, field, value));
    moSet.update(moKey, dateField, dateToApply);
  }

  private void populateLists(Key moKey, FieldValueSet fieldValues, Key key, Map<Key, FieldValueSet> keysToCreate, ArrayList<Key> keysToUpdate) {
    // A second update to the same key replaces the field values stored earlier.
    keysToCreate.put(key, fieldValues);
    // Only a row replaced by a new version is closed locally, as in the global set.
    if (!key.equals(moKey)) {
      keysToUpdate.add(moKey);
    }
  }

  /**
   * Builds the same dated key as visitCreate but creates it only in the global set.
   */
  private Key createNewTypogen(Key moKey, final MoSet moSet) {
    Key key;
    key = KeyBuilder.init(AttrInstrumentTypogenType.INSTANCE).set(AttrInstrumentTypogenType.ATINS_ID, moKey.getValue(AttrInstrumentTypogenType.ATINS_ID))
        .set(AttrInstrumentTypogenType.RELEASE_NUMBER, moKey.getValue(AttrInstrumentTypogenType.RELEASE_NUMBER))
        .set(AttrInstrumentTypogenType.TYPOGEN_TYPE_ID, moKey.getValue(AttrInstrumentTypogenType.TYPOGEN_TYPE_ID))
        .set(AttrInstrumentTypogenType.SOURCE_ID, moKey.getValue(AttrInstrumentTypogenType.SOURCE_ID)).set(AttrInstrumentTypogenType.BEGIN_DATE, dateToApply)
        .getKey();
    moSet.create(key);
    return key;
  }

  private Key createNewExternalCode(Key moKey, final MoSet moSet) {
    final Integer instrumentId = moKey.getValue(InstrExternalCodeType.INSTR_ID);
    final Integer externalCodeTypeId = moKey.getValue(InstrExternalCodeType.EXTERNAL_CODE_TYPE_ID);
    Key key;
    key = KeyBuilder.init(InstrExternalCodeType.INSTANCE).set(InstrExternalCodeType.INSTR_ID, instrumentId)
        .set(InstrExternalCodeType.EXTERNAL_CODE_TYPE_ID, externalCodeTypeId).set(InstrExternalCodeType.BEGIN_DATE, dateToApply).getKey();
    moSet.create(key);
    // Must follow the create, since both helpers update the new key.
    updateEndDate(instrumentId, externalCodeTypeId, key, moSet);
    updateModifDate(moKey, key, moSet);

    return key;
  }

  /**
   * Updates the modification date of the new and old external code
   */
  private void updateModifDate(Key moKey, Key key, MoSet moSet) {
    final Date modifDate = new Date();
    // In visitCreate the original key may exist only locally, so the old row is stamped only if
    // the global set holds it.
    ManagedObject actualExternalCodeMo = moSet.findMo(moKey);
    if (actualExternalCodeMo != null) {
      moSet.update(moKey, InstrExternalCodeType.MODIF_DATE, modifDate);
    }
    moSet.update(key, InstrExternalCodeType.MODIF_DATE, modifDate);
  }

  /**
   * Updates the end date of the new external code
   */
  private void updateEndDate(final Integer instrumentId, final Integer externalCodeTypeId, Key key, final MoSet moSet) {
    // Queries stored versions of the same instrument and code type that begin strictly after
    // dateToApply, sorts them on BEGIN_DATE and takes the first. The new row ends where that
    // version begins. If there is none, END_DATE is left unset.
    ManagedObject nextExternalCodeMo = moPanelContext.getMoAccess()
        .startQuery(InstrExternalCodeType.INSTANCE,
            Constraints.and(Constraints.equal(InstrExternalCodeType.INSTR_ID, instrumentId),
                Constraints.equal(InstrExternalCodeType.EXTERNAL_CODE_TYPE_ID, externalCodeTypeId),
                Constraints.strictlyGreaterThan(InstrExternalCodeType.BEGIN_DATE, dateToApply)))
        .select(InstrExternalCodeType.BEGIN_DATE).execute().sort(MoSorter.initWithField(InstrExternalCodeType.BEGIN_DATE)).getFirstOrNull();

    if (nextExternalCodeMo != null) {
      final Date nextDate = nextExternalCodeMo.get(InstrExternalCodeType.BEGIN_DATE);
      moSet.update(key, InstrExternalCodeType.END_DATE, nextDate);
    }
  }

  private void synchronizeLocalMoSet(ArrayList<Key> keysToUpdate, Map<Key, FieldValueSet> keysToCreate, DateField endDateField) {
    keysToCreate.forEach((key, fieldValues) -> {
      // Keys updated in place already exist locally, so they are only refilled and rebased.
      if (!localMoSet.contains(key)) {
        localMoSet.create(key);
      }
      fieldValues.safeApplyOnFields((field, value, oldValue) -> localMoSet.update(key, field, value));
      localMoSet.rebase(key);
    });

    for (Key key : keysToUpdate) {
      // Uses the same date as the global set, so both sets close the replaced row identically.
      localMoSet.update(key, endDateField, dateToApply);
      localMoSet.rebase(key);
    }
  }
}
