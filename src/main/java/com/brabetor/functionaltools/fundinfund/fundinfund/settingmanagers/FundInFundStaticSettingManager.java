/*
 * Keeps, in memory, the fund-in-fund settings of one settings name for one master portfolio and
 * answers look-through questions from them. The static initialise builds the object, loads the
 * setting rows, and derives each row's chain of ancestor portfolios by following father ids. A
 * SettingProcessor chosen by mode then decides which rows fill four collections: settings that
 * disable look-through, settings carrying a date search algorithm, and instruments whose
 * index-future or tracker split is disabled. The query methods only read those collections,
 * matching on portfolio id and look-through state. Instrument overrides pass through unchanged,
 * while typogen rows are read straight from the database.
 */
package com.brabetor.functionaltools.fundinfund.fundinfund.settingmanagers;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.functionaltools.fundinfund.fundinfund.FiFSetting;
import com.brabetor.functionaltools.instrument.InstrumentTypeManager;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.AttrInstrumentTypogenType;
import com.brabetor.metamodel.portfolio.FundInFundSettingsType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.lookthrough.DefaultLookthroughState;
import com.brabetor.metamodel.portfolio.lookthrough.LookthroughState;
import com.brabetor.metamodel.source.rules.InstrumentGroup;
import com.brabetor.metamodel.typology.internaltypology.TDateSearchAlgorithmType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public class FundInFundStaticSettingManager
  implements FundInFundSettingManager {

  private final Db db;
  /**
   * Keyed by instrument id and look-through state. Only OthersSettingProcessor fills the split
   * sets, so in FIA mode both stay empty and every instrument of the matching type may be split.
   */
  private final Set<InstrumentFIF> disabledTrackerSplitIds = new HashSet<>();
  private final Set<InstrumentFIF> disabledFuturSplitIds = new HashSet<>();
  /**
   * The same FiFSetting can sit in both lists when a row disables look-through and also names a
   * date algorithm.
   */
  private final List<FiFSetting> disabledLookThroughSettings = new ArrayList<>();
  private final List<FiFSetting> lookingForDateAlgorithmSettings = new ArrayList<>();
  private final InstrumentTypeManager instrumentTypeManager;

  /**
   * The constructor is private, so every instance comes from here with its settings already
   * loaded.
   */
  public static FundInFundStaticSettingManager initialise(
    Integer masterPtfId,
    Integer fifSettingsNameId,
    FundInFundSettingManagerType fundInFundSettingManagerType,
    InstrumentTypeManager instrumentTypeManager,
    Db db
  ) {
    final FundInFundStaticSettingManager fundInFundStaticSettingManager = new FundInFundStaticSettingManager(
      instrumentTypeManager,
      db);
    fundInFundStaticSettingManager.initialise(
      masterPtfId,
      fifSettingsNameId,
      fundInFundSettingManagerType);
    return fundInFundStaticSettingManager;
  }

  private FundInFundStaticSettingManager(
    InstrumentTypeManager instrumentTypeManager,
    Db db) {
    this.db = db;
    this.instrumentTypeManager = instrumentTypeManager;
  }

  @Override
  public boolean isReplacementAllowed(
    Integer fundInstrumentId, Date instrumentDate,
    ManagedObject underlyingPtfMo,
    LookthroughState lookthroughState,
    Integer masterPortfId,
    ManagedObject fundHoldingMo,
    InstrumentGroup instrumentGroup) {
    if (underlyingPtfMo == null) {
      // fund is not referenced by portfolio. Allows it.
      return true;
    }

    // A null flag counts as not allowed, the same as false.
    if (!Boolean.TRUE.equals(
      underlyingPtfMo.get(PortfolioType.ALLOW_FUND_IN_FUND_ANALYSIS))) {
      // Instrument is referenced by a portfolio that doesn't allow fund in fund analysis. It's not allowed.
      return false;
    }

    // Refuses only when both the underlying portfolio id and the look-through state match; the
    // same portfolio reached through a different ancestor chain is still allowed.
    for (FiFSetting setting : disabledLookThroughSettings) {
      if (setting.getPortfId()
        .equals(underlyingPtfMo.get(PortfolioType.ID)) &&
        setting.getLookthroughState().equals(lookthroughState)) {
        return false;
      }
    }

    return true;
  }

  /**
   * Returns the algorithm of the first stored setting for this portfolio whose ancestor chain
   * equals ancestorPtfIds element by element, in the same order, or null when none matches. The
   * lookback is 35 days for every setting because initialiseAndIterateOverSettingMos builds them
   * all with that value.
   */
  @Override
  public TDateSearchAlgorithmType.SearchDateAlgo getDateAlgorithm(
    Integer underlyingPtfId, Stack<Integer> ancestorPtfIds) {

    for (FiFSetting setting : lookingForDateAlgorithmSettings) {
      if (setting.getPortfId().equals(underlyingPtfId) &&
        setting.getLookthroughState().getAncestorPtfIds()
          .equals(ancestorPtfIds)) {
        return TDateSearchAlgorithmType.getSearchDateAlgo(
          setting.getDateAlgoId(),
          setting.getLookbackDays());
      }
    }
    return null;
  }

  @Override
  public boolean isFutureSplitAnalysisAllowed(Integer instrId,
                                              Date instrumentDate,
                                              Integer instrTypeId,
                                              LookthroughState lookthroughState,
                                              Integer masterPtfId) {

    // Instruments that are not index futures are never split, whatever the settings say.
    if (!instrumentTypeManager.isIndexFuture(instrTypeId)) {
      return false;
    }

    // The new key matches a stored one through InstrumentFIF.equals, which compares instrument id
    // and look-through state.
    return !disabledFuturSplitIds.contains(
      new InstrumentFIF(instrId, lookthroughState));
  }

  @Override
  public boolean isTrackerSplitAnalysisAllowed(Integer instrId,
                                               Date instrumentDate,
                                               Integer instrTypeId,
                                               LookthroughState lookthroughState,
                                               Integer masterPtfId) {

    if (!instrumentTypeManager.isTracker(instrTypeId)) {
      return false;
    }

    return
      !disabledTrackerSplitIds.contains(
        new InstrumentFIF(instrId, lookthroughState));
  }

  /**
   * Static settings never override instruments: the input object comes back unchanged, and the
   * date, portfolio and exceptions are ignored.
   */
  @Override
  public ManagedObject getOverridenInstrument(
    ManagedObject attrInstrumentMo,
    Date instrumentDate,
    Integer masterPortfolioId,
    MoList instrumentExceptionMos) {
    return attrInstrumentMo;
  }

  @Override
  public MoList getOverridenInstrumentTypogenMos(
    Integer masterPortfId, Date instrumentDate,
    ManagedObject attrInstrumentMo,
    MoList instrumentExceptionMos) {
    // Reads every typogen row for the instrument's id and release number that the date constraint
    // keeps for instrumentDate; instrumentExceptionMos plays no part.
    return db.getQueryBuilder(AttrInstrumentTypogenType.INSTANCE,
        Constraints.and(
          Constraints.equal(AttrInstrumentTypogenType.ATINS_ID,
            attrInstrumentMo.get(ATTRInstrumentType.ID)),
          Constraints.equal(AttrInstrumentTypogenType.RELEASE_NUMBER,
            attrInstrumentMo.get(ATTRInstrumentType.RELEASE_NUMBER)),
          AttrInstrumentTypogenType.
            getAttrInstrumentTypogenConstraint(instrumentDate)))
      .selectAll().getQuery().executeAsMoList();
  }

  private void initialise(
    final Integer masterPtfId,
    Integer fifSettingsNameId,
    FundInFundSettingManagerType fundInFundSettingManagerType) {

    if (fundInFundSettingManagerType == FundInFundSettingManagerType.FIA) {
      initialiseAndIterateOverSettingMos(masterPtfId, fifSettingsNameId, new FIASettingProcessor());
    } else {
      initialiseAndIterateOverSettingMos(masterPtfId, fifSettingsNameId, new OthersSettingProcessor());
    }
  }

  /**
   * clear() runs first, so a load replaces any previous state rather than adding to it.
   */
  private void initialiseAndIterateOverSettingMos(
    Integer masterPtfId,
    Integer fifSettingsNameId,
    SettingProcessor settingMoProcessor) {
    clear();

    final List<ManagedObject> settingMos = getSettingsForSettingNameId(masterPtfId, fifSettingsNameId);

    // Indexing rows by id lets father links be followed without further queries; with duplicate
    // ids, HashMap.put keeps the later row.
    final Map<Integer, ManagedObject> settingMoById = new HashMap<>();

    for (var settingMo : settingMos) {
      settingMoById.put(settingMo.get(FundInFundSettingsType.ID), settingMo);
    }

    for (ManagedObject settingMo : settingMos) {
      final Stack<Integer> ancestorIds = getAncestorPtfIds(settingMoById,
        settingMo);

      final Integer fifDateSearchAlgorithmId = settingMo
        .get(FundInFundSettingsType.FIF_DATE_SEARCH_ALGORITHM);

      final DefaultLookthroughState defaultLookthroughState = new DefaultLookthroughState(
        ancestorIds);
      // The lookback is fixed at 35 days for every setting.
      final FiFSetting setting = new FiFSetting(
        settingMo.get(FundInFundSettingsType.PORTF_ID),
        fifDateSearchAlgorithmId,
        settingMo.get(FundInFundSettingsType.ID),
        settingMo.get(FundInFundSettingsType.FATHER_ID),
        settingMo.get(FundInFundSettingsType.INSTRUMENT_ID),
        defaultLookthroughState,
        35);

      // In FIA mode, rows whose look-through depth is zero are dropped here, before any collection
      // is touched.
      if (!settingMoProcessor
        .shouldStoreDisableLookThroughAndDateAlgoFromSetting(
          setting)) {
        continue;
      }

      // The processor fills the split sets; the look-through and date lists below are filled here
      // for every row that passed the filter.
      settingMoProcessor.processSettingMo(settingMo, defaultLookthroughState);

      // Only an explicit false disables look-through; a null flag leaves it on.
      if (Boolean.FALSE.equals(
        settingMo.get(FundInFundSettingsType.ENABLE_LOOK_THROUGH))) {
        disabledLookThroughSettings.add(setting);
      }

      if (fifDateSearchAlgorithmId != null) {
        lookingForDateAlgorithmSettings.add(setting);
      }
    }
  }

  /**
   * Returns an empty list when there is no settings name. The manager then holds nothing and
   * refuses only through the portfolio flag or the instrument type.
   */
  private List<ManagedObject> getSettingsForSettingNameId(
    Integer masterPtfId,
    Integer fifSettingsNameId) {
    List<ManagedObject> settingMos = Collections.emptyList();
    if (fifSettingsNameId != null) {
      settingMos = db.getQueryBuilder(FundInFundSettingsType.INSTANCE,
          Constraints.and(
            Constraints.equal(
              FundInFundSettingsType.MASTER_PORTF_ID, masterPtfId),
            Constraints.equal(
              FundInFundSettingsType.FIF_SETTINGS_NAME_ID, fifSettingsNameId))
        )
        .selectAll().getQuery()
        .executeAsMoList();
    }
    return settingMos;
  }

  /**
   * Builds the ancestor portfolio ids from the topmost ancestor down to the direct father; the
   * row's own portfolio is not included. Example: row C has father B, B has father A, and A has
   * none; the result for C is [portfolio of A, portfolio of B].
   */
  private static Stack<Integer> getAncestorPtfIds(Map<Integer, ManagedObject> settingMoById,
                                                  ManagedObject settingMo) {
    final Stack<Integer> ancestors = new Stack<>();
    addAncestor(settingMo, ancestors, settingMoById);
    return ancestors;
  }

  private static void addAncestor(
    ManagedObject settingMo, List<Integer> ancestors,
    Map<Integer, ManagedObject> settingMoById) {
    final Integer fatherId = settingMo.get(FundInFundSettingsType.FATHER_ID);
    final Integer settingId = settingMo.get(FundInFundSettingsType.ID);
    // A missing father, or a row naming itself as father, marks the top of the chain.
    if (fatherId == null || fatherId.equals(settingId)) {
      return;
    }
    final ManagedObject fatherSettingMo = settingMoById
      .get(fatherId);
    // A father id not among the loaded rows ends the chain at this row.
    if (fatherSettingMo == null) {
      return;
    }
    // Recursing before adding puts the topmost ancestor at index 0 of the stack.
    addAncestor(fatherSettingMo, ancestors, settingMoById);
    ancestors.add(fatherSettingMo.get(FundInFundSettingsType.PORTF_ID));
  }

  private void clear() {
    disabledLookThroughSettings.clear();
    lookingForDateAlgorithmSettings.clear();
    disabledFuturSplitIds.clear();
    disabledTrackerSplitIds.clear();
  }

  private interface SettingProcessor {
    void processSettingMo(ManagedObject settingMo,
                          LookthroughState lookthroughState);

    boolean shouldStoreDisableLookThroughAndDateAlgoFromSetting(
      FiFSetting setting);
  }

  /**
   * Value key for the split sets. equals and hashCode both use the instrument id and the
   * look-through state and accept nulls, so equal pairs match across new instances.
   */
  private static final class InstrumentFIF {

    private final Integer instrId;
    private final LookthroughState lookthroughState;

    private InstrumentFIF(Integer instrId,
                          LookthroughState lookthroughState) {
      this.instrId = instrId;
      this.lookthroughState = lookthroughState;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (!(o instanceof InstrumentFIF that)) {
        return false;
      }

      if (lookthroughState != null ?
        !lookthroughState.equals(that.lookthroughState) :
        that.lookthroughState != null) {
        return false;
      }
      if (instrId != null ?
        !instrId.equals(that.instrId) :
        that.instrId != null) {
        return false;
      }

      return true;
    }

    @Override
    public int hashCode() {
      int result = instrId != null ? instrId.hashCode() : 0;
      result = 31 * result +
        (lookthroughState != null ? lookthroughState.hashCode() : 0);
      return result;
    }
  }

  /**
   * Records nothing per row; it only keeps settings whose look-through state reports a depth above
   * zero.
   */
  private static class FIASettingProcessor implements SettingProcessor {

    @Override
    public void processSettingMo(ManagedObject settingMo,
                                 LookthroughState lookthroughState) {
      return;
    }

    @Override
    public boolean shouldStoreDisableLookThroughAndDateAlgoFromSetting(
      FiFSetting setting) {
      return setting.getLookthroughState().getDepth() > 0;
    }
  }

  /**
   * A non-static inner class, because it writes the outer split sets and uses the outer instrument
   * type manager.
   */
  private class OthersSettingProcessor implements SettingProcessor {

    @Override
    public void processSettingMo(ManagedObject settingMo,
                                 LookthroughState lookthroughState) {
      final Integer instrId = settingMo
        .get(FundInFundSettingsType.INSTRUMENT_ID);
      final Integer instrTypeId = settingMo
        .get(FundInFundSettingsType.INSTRUMENT_TYPE_ID);

      // Applies only to rows that name an instrument and explicitly disable look-through. The
      // index-future check comes first, so a type that counts as both index future and tracker
      // goes into the future set only.
      if (instrId != null && Boolean.FALSE
        .equals(settingMo.get(
          FundInFundSettingsType.ENABLE_LOOK_THROUGH))) {

        if (instrumentTypeManager.isIndexFuture(instrTypeId)) {
          disabledFuturSplitIds.add(
            new InstrumentFIF(instrId, lookthroughState));
        } else if (instrumentTypeManager.isTracker(instrTypeId)) {
          disabledTrackerSplitIds.add(
            new InstrumentFIF(instrId, lookthroughState));
        }
      }
    }

    @Override
    public boolean shouldStoreDisableLookThroughAndDateAlgoFromSetting(
      FiFSetting setting) {
      // Every row is kept in this mode.
      return true;
    }
  }

}
