/*
 * Keeps the editing state of one asset-allocation report component setting in the MoSet shared
 * through the panel context. updateSelectionFromMo parses the component's XML column into a
 * setting POJO. It then replaces the XML, indicator, rating, bucket and favorite-bucket MOs in the
 * set with the POJO's entries and updates the classification and lookthrough selections. Edits are
 * made on those MOs through addIndicator, addRating, the favorite-bucket methods,
 * updateClassification and updateLookthrough. updateXmlOfCurrentSelection reads the MOs back,
 * marshals them to XML and writes the result into the component's XML field. The XML key it relies
 * on is set only by updateSelectionFromMo, so a selection must come first. In simulation mode a
 * synthetic component with ID -100 is created at construction, and the current key is never
 * changed afterwards.
 */
package com.brabetor.client.assetallocation.settings;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.filter.ContainsMoFilter;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.xml.JaxbUtils;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.interfaces.assetallocation.settings.pojo.AssetAllocationReportComponentSetting;
import com.brabetor.interfaces.assetallocation.settings.pojo.BucketSetting;
import com.brabetor.interfaces.assetallocation.settings.pojo.FavoriteBucketSetting;
import com.brabetor.interfaces.assetallocation.settings.pojo.IndicatorSetting;
import com.brabetor.interfaces.assetallocation.settings.pojo.RatingSetting;
import com.brabetor.interfaces.assetallocation.settings.pojo.SimulationSetting;
import com.brabetor.interfaces.assetallocation.settings.type.AssetAllocationRebaseMode;
import com.brabetor.interfaces.assetallocation.settings.type.AssetAllocationReportComponentSettingXmlType;
import com.brabetor.interfaces.assetallocation.settings.type.AssetAllocationWeighingMode;
import com.brabetor.interfaces.assetallocation.settings.type.BucketSettingType;
import com.brabetor.interfaces.assetallocation.settings.type.FavoriteBucketType;
import com.brabetor.interfaces.assetallocation.settings.type.IndexWeightingOptionType;
import com.brabetor.interfaces.assetallocation.settings.type.IndicatorSettingType;
import com.brabetor.interfaces.assetallocation.settings.type.RatingSettingType;
import com.brabetor.interfaces.assetallocation.settings.type.ValuationType;
import com.brabetor.metamodel.assetAllocation.setting.AssetAllocationReportComponentSettingType;
import com.brabetor.metamodel.assetAllocation.setting.AssetAllocationReportSettingType;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.portfolio.FundInFundSettingsNameType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.settings.XmlMoWrapper;
import com.brabetor.metamodel.typology.generic.TIndicatorTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class InternalComponentSettingModel {

    /**
     * Fixed at construction. When true, the model edits only the synthetic component, ignores key
     * changes in setCurrentKey and adds a SimulationSetting when serializing.
     */
    private final boolean simulation;
    /**
     * Key of the component setting MO being edited. It is null until a non-simulation selection
     * and after selecting null.
     */
    private Key currentKey;
    /**
     * Key of the MO wrapped by the parsed XML POJO. It is set on each non-null selection and is
     * not cleared when the selection becomes null.
     */
    private Key currentXmlKey;
    private final MoSet moSet;
    private final MoPanelContext panelContext;

    /**
     * Fields are assigned before init runs, because init uses moSet, simulation and panelContext.
     */
    public InternalComponentSettingModel(MoPanelContext panelContext, boolean simulation) {
        this.moSet = panelContext.getMoSet();
        this.simulation = simulation;
        this.panelContext = panelContext;
        init();
    }

    private void init() {
        // Simulation creates its own component with ID -100 and code and name "SIMULATION", then
        // loads it. Nothing is saved first, since there is no previous component.
        if (simulation) {
            this.currentKey = KeyBuilder.init(AssetAllocationReportComponentSettingType.INSTANCE)
                    .set(AssetAllocationReportComponentSettingType.ID, -100)
                    .getKey();
            moSet.create(currentKey);
            moSet.update(currentKey, AssetAllocationReportComponentSettingType.CODE, "SIMULATION");
            moSet.update(currentKey, AssetAllocationReportComponentSettingType.NAME, "SIMULATION");

            final ManagedObject currentMo = getCurrentMo();
            updateSelectionFromMo(currentMo, false);
        }
    }

    /**
     * Returns without writing when nothing is selected or the component MO is absent from the set.
     * Otherwise the component's XML field is overwritten with the current state of the XML MO and
     * the four child MO types.
     */
    public void updateXmlOfCurrentSelection() {
        if (currentKey == null) {
            return;
        }
        final ManagedObject currentMo = getCurrentMo();
        if (currentMo == null) {
            return;
        }

        final ManagedObject currentXmlMo = moSet.findMo(currentXmlKey);
        final AssetAllocationReportComponentSetting componentSettingsToBeSaved =
                initAssetAllocationSettingToSerialize(currentMo);
        // The classification and lookthrough codes are stored on the XML MO by
        // updateClassification and updateLookthrough, and are copied here into the POJO.
        final String classificationExtCode = currentXmlMo
                .get(AssetAllocationReportComponentSettingXmlType.CLASSIFICATION_SETTING_CODE);
        componentSettingsToBeSaved.setClassificationSetting(classificationExtCode);

        final String fifExtCode = currentXmlMo.get(AssetAllocationReportComponentSettingXmlType.LOOKTHROUGH_SETTING_CODE);
        componentSettingsToBeSaved.setLookthroughSetting(fifExtCode);

        saveComponentSettingsInfo(componentSettingsToBeSaved);

        // Each child list is sorted before being appended, so the marshalled XML has a stable
        // order whatever the order inside the MoSet.
        addBucketSettings(componentSettingsToBeSaved);
        addIndicatorSettings(componentSettingsToBeSaved);
        addRatingSettings(componentSettingsToBeSaved);
        addFavoriteSettings(componentSettingsToBeSaved);

        final String xmlSetting = JaxbUtils.marshal(componentSettingsToBeSaved);
        // Only the component's XML field changes here; the child MOs stay in the set for further
        // editing.
        moSet.update(currentMo.getKey(), AssetAllocationReportComponentSettingType.XML, xmlSetting);
    }

    @NotNull
    private AssetAllocationReportComponentSetting initAssetAllocationSettingToSerialize(ManagedObject currentMo) {
        final AssetAllocationReportComponentSetting componentSettingsToBeSaved = new AssetAllocationReportComponentSetting();
        componentSettingsToBeSaved.setCode(currentMo.get(AssetAllocationReportComponentSettingType.CODE));
        componentSettingsToBeSaved.setName(currentMo.get(AssetAllocationReportComponentSettingType.NAME));

        if (simulation) {
            SimulationSetting simulationSetting = new SimulationSetting();
            final ManagedObject benchmarkMo = panelContext.getSelectionHandler().getLastSelectedMo(BenchmarkType.INSTANCE);
            if (benchmarkMo != null) {
                simulationSetting.setBenchmarkId(benchmarkMo.get(BenchmarkType.BENCH_ID));
            }
            componentSettingsToBeSaved.setSimulationSetting(simulationSetting);
        }
        return componentSettingsToBeSaved;
    }

    public ManagedObject getCurrentMo() {
        return moSet.findMo(currentKey);
    }

    /**
     * Writes every FavoriteBucketType MO in the set, sorted by CODE. updateSelectionFromMo resets
     * this type to the loaded component's favorites, so the set holds those favorites plus any
     * added since.
     */
    private void addFavoriteSettings(AssetAllocationReportComponentSetting componentSettingsToBeSaved) {
        final MoList favoriteBucketMos = moSet.getAll(FavoriteBucketType.INSTANCE);
        favoriteBucketMos.sort(new MoFieldComparator(FavoriteBucketType.CODE));
        for (ManagedObject favoriteBucketMo : favoriteBucketMos) {
            componentSettingsToBeSaved.getFavoriteBucketSettings().add(new FavoriteBucketSetting(favoriteBucketMo));
        }
    }

    /**
     * Same scheme as the favorites: all BucketSettingType MOs, sorted by CODE, each wrapped into a
     * BucketSetting.
     */
    private void addBucketSettings(AssetAllocationReportComponentSetting componentSettingsToBeSaved) {
        final MoList bucketMos = moSet.getAll(BucketSettingType.INSTANCE);
        bucketMos.sort(new MoFieldComparator(BucketSettingType.CODE));
        for (ManagedObject bucket : bucketMos) {
            componentSettingsToBeSaved.getBucketSettings().add(new BucketSetting(bucket));
        }
    }

    /**
     * Stores lag and aggregation mode only as overrides of the reference indicator. For example,
     * with reference lag 2, a lag of 2 is written as null and a lag of 3 is written as 3. On
     * reload resetIndicatorSettingTypeMo fills nulls from the current reference, so an untouched
     * value follows later reference changes.
     */
    private void addIndicatorSettings(AssetAllocationReportComponentSetting componentSettingsToBeSaved) {
        MoList indicatorMos = moSet.getAll(IndicatorSettingType.INSTANCE);
        indicatorMos = indicatorMos.sort();
        for (ManagedObject indicator : indicatorMos) {
            IndicatorSetting indicatorSetting = new IndicatorSetting(indicator);
            componentSettingsToBeSaved.getIndicatorSettings().add(indicatorSetting);

            // Objects.equals also counts two nulls as equal, which clears the lag in that case
            // too.
            if (Objects.equals(indicator.get(IndicatorSettingType.REF_LAG), indicator.get(IndicatorSettingType.LAG))) {
                indicatorSetting.setLag(null);
            }
            if (Objects.equals(indicator.get(IndicatorSettingType.REF_AGGREGATION_MODE), indicator.get(IndicatorSettingType.AGGREGATION_MODE))) {
                indicatorSetting.setAggregationMode(null);
            }
        }
    }

    /**
     * Ratings are sorted with the MoList default sort and written in full; unlike indicators,
     * nothing is reduced to overrides.
     */
    private void addRatingSettings(AssetAllocationReportComponentSetting componentSettingsToBeSaved) {
        MoList ratingMos = moSet.getAll(RatingSettingType.INSTANCE);
        ratingMos = ratingMos.sort();
        for (ManagedObject indicator : ratingMos) {
            RatingSetting ratingSetting = new RatingSetting(indicator);
            componentSettingsToBeSaved.getRatingSettings().add(ratingSetting);
        }
    }

    /**
     * Copies the scalar options from the XML MO of the current selection into the POJO.
     */
    private void saveComponentSettingsInfo(AssetAllocationReportComponentSetting componentSettingsToBeSaved) {
        final ManagedObject aaComponentSettingXmlMo = moSet.getMo(currentXmlKey);
        componentSettingsToBeSaved.setInstrumentAggregation(aaComponentSettingXmlMo.get(AssetAllocationReportComponentSettingXmlType.INSTRUMENT_AGGREGATION));
        componentSettingsToBeSaved.setDoNotStoreInstrumentLevel(aaComponentSettingXmlMo.get(AssetAllocationReportComponentSettingXmlType.DO_NOT_STORE_INSTRUMENT_LEVEL));
        componentSettingsToBeSaved.setHedgeShareOption(aaComponentSettingXmlMo.get(AssetAllocationReportComponentSettingXmlType.HEDGE_SHARE_ENABLED));
        componentSettingsToBeSaved.setValuationType(aaComponentSettingXmlMo.get(AssetAllocationReportComponentSettingXmlType.VALORIZATION_MODE));
        componentSettingsToBeSaved.setWeightingMode(aaComponentSettingXmlMo.get(AssetAllocationReportComponentSettingXmlType.WEIGHTING_MODE));
        componentSettingsToBeSaved.setRebaseMode(aaComponentSettingXmlMo.get(AssetAllocationReportComponentSettingXmlType.REBASE_MODE));
        componentSettingsToBeSaved.setNumberOfBuckets(aaComponentSettingXmlMo.get(AssetAllocationReportComponentSettingXmlType.NUMBER_OF_BUCKETS));
        componentSettingsToBeSaved.setIndexWeightingOption(aaComponentSettingXmlMo.get(AssetAllocationReportComponentSettingXmlType.INDEX_WEIGHTING_OPTION));
        // The adjusted-weight flag is kept only when the weighting mode's ID matches
        // REBASED_WEIGHT. Any other mode always saves false, so a flag set under the rebased mode
        // is not carried into another mode.
        if (aaComponentSettingXmlMo.get(AssetAllocationReportComponentSettingXmlType.WEIGHTING_MODE).getWeigthingModeId().equals(AssetAllocationWeighingMode.REBASED_WEIGHT.getWeigthingModeId())) {
            componentSettingsToBeSaved.setWithAdjustedWeight(aaComponentSettingXmlMo.get(AssetAllocationReportComponentSettingXmlType.WITH_ADJUSTED_WEIGHT));
        } else {
            componentSettingsToBeSaved.setWithAdjustedWeight(Boolean.FALSE);
        }
    }

    /**
     * Creates or updates the indicator setting keyed by indicator code plus current component
     * code, filling name, table and field from the reference indicator. Lag and ref lag both get
     * the reference lag, and the same holds for aggregation mode. A newly added indicator
     * therefore has no override and serializes with nulls. Re-adding an indicator resets its
     * overrides to the reference values.
     */
    void addIndicator(ManagedObject refIndicatorMo) {
        final ManagedObject assetAllocationReportComponentSettingMo = moSet.getMo(currentKey);
        final String code = refIndicatorMo.get(TIndicatorTypeType.EXT_CODE);
        final Integer lag = refIndicatorMo.get(TIndicatorTypeType.LAG);
        final Integer aggregatedMode = refIndicatorMo.get(TIndicatorTypeType.AGGREGAT_MODE);
        final Key key = KeyBuilder.init(IndicatorSettingType.INSTANCE)
                .set(IndicatorSettingType.CODE, code)
                .set(IndicatorSettingType.REPORT_COMPONENT_SETTING,
                        assetAllocationReportComponentSettingMo.get(AssetAllocationReportComponentSettingType.CODE))
                .getKey();
        // Adding the same indicator twice reuses the same MO instead of creating a duplicate.
        if (!moSet.contains(key)) {
            moSet.create(key);
        }
        final MoDescriptionHandler descriptionHandler = panelContext.getDescriptionHandler();
        moSet.update(key, IndicatorSettingType.NAME, refIndicatorMo.get(TIndicatorTypeType.EXT_NAME));
        moSet.update(key, IndicatorSettingType.TABLE,
                descriptionHandler.getName(TIndicatorTypeType.getIndicatorObjectType(refIndicatorMo)));
        moSet.update(key, IndicatorSettingType.FIELD, TIndicatorTypeType.getFieldName(refIndicatorMo, descriptionHandler));
        moSet.update(key, IndicatorSettingType.LAG, lag);
        moSet.update(key, IndicatorSettingType.REF_LAG, lag);
        moSet.update(key, IndicatorSettingType.AGGREGATION_MODE, aggregatedMode);
        moSet.update(key, IndicatorSettingType.REF_AGGREGATION_MODE, aggregatedMode);
    }

    /**
     * Every rating needs a backing indicator whose SOURCE equals the rating code. When none
     * exists, one is created, committed at once and added to the panel set. The rating setting is
     * then created or updated under rating code plus component code and force-selected.
     */
    void addRating(ManagedObject refTypogenRatingMo) {

        final ManagedObject assetAllocationReportComponentSettingMo = moSet.getMo(currentKey);
        final String ratingCode = refTypogenRatingMo.getCode();
        ManagedObject refIndicatorMo =
                moSet.find(TIndicatorTypeType.INSTANCE, TIndicatorTypeType.SOURCE, ratingCode).getFirstOrNull();
        if (refIndicatorMo == null) {
            // Reserves one new indicator ID, which also feeds the fallback code below.
            final Integer id = panelContext.getMoAccess().getNextId(TIndicatorTypeType.INSTANCE, 1);
            String indicatorCode = ratingCode;
            // The indicator code defaults to the rating code. It becomes "AA_" plus the ID when
            // that code is already used by an indicator or is longer than EXT_CODE allows; for ID
            // 57 that gives "AA_57". SOURCE keeps the rating code, so later lookups by source
            // still find this indicator.
            if (moSet.findByCode(TIndicatorTypeType.INSTANCE, indicatorCode) != null || indicatorCode.length() > TIndicatorTypeType.EXT_CODE.getMaxLength()) {
                indicatorCode = "AA_" + id;
            }
            refIndicatorMo = ManagedObjectBuilder.initWithDefaultValues(TIndicatorTypeType.INSTANCE)
                    .set(TIndicatorTypeType.ID, id)
                    .set(TIndicatorTypeType.EXT_CODE, indicatorCode)
                    .set(TIndicatorTypeType.EXT_NAME, StringUtils.truncate(refTypogenRatingMo.getName(), TIndicatorTypeType.EXT_NAME.getMaxLength()))
                    .set(TIndicatorTypeType.SOURCE, ratingCode)
                    .set(TIndicatorTypeType.IS_AGGREGABLE, true)
                    .set(TIndicatorTypeType.TYPE, 3)
                    .getMo();
            // A separate MoSet is applied so that only the new indicator is stored, not the
            // panel's pending edits. The typology cache is then reloaded for indicator types.
            final MoSet autoCommitMoset = MoSetBuilder.init().getMoSet();
            autoCommitMoset.insertMo(refIndicatorMo);
            panelContext.getMoAccess().applyChanges(autoCommitMoset, AuditCommentFunctor.DEFAULT);
            ATRInternalFrame.getBOneContext().getCache().loadTypologies(TIndicatorTypeType.INSTANCE);

            // The same indicator MO is also put into the panel set and rebased there, so the find
            // by SOURCE above succeeds for the next rating with this code.
            moSet.insertMo(refIndicatorMo);
            moSet.rebase(refIndicatorMo.getKey());

        }
        final Key key = KeyBuilder.init(RatingSettingType.INSTANCE)
                .set(RatingSettingType.CODE, ratingCode)
                .set(RatingSettingType.REPORT_COMPONENT_SETTING,
                        assetAllocationReportComponentSettingMo.get(AssetAllocationReportComponentSettingType.CODE))
                .getKey();
        if (!moSet.contains(key)) {
            moSet.create(key);
        }

        moSet.update(key, RatingSettingType.NAME, refTypogenRatingMo.get(TTypogenTypeType.EXT_NAME));
        moSet.update(key, RatingSettingType.RATING_ID, refTypogenRatingMo.get(TTypogenTypeType.ID));
        moSet.update(key, RatingSettingType.INDICATOR_ID, refIndicatorMo.get(TIndicatorTypeType.ID));
        // Selects the rating setting MO just created or updated.
        panelContext.getSelectionHandler().forceSelect(moSet.getMo(key));
    }

    Key getCurrentKey() {
        return currentKey;
    }

    Key getCurrentXmlKey() {
        return currentXmlKey;
    }

    /**
     * In non-simulation mode the previous component can be saved first, and that must happen
     * before setCurrentKey because the save uses the old key. A null component clears the key and
     * leaves the child MOs in place. A component without XML first gets a default POJO with three
     * false flags written into its XML field, so the later marshal and reload have a complete
     * document.
     */
    void updateSelectionFromMo(ManagedObject componentMo, boolean savePreviousBeforeUpdate) {
        if (!simulation && savePreviousBeforeUpdate) {
            updateXmlOfCurrentSelection();
        }
        if (componentMo == null) {
            setCurrentKey(null);
            return;
        }
        // In simulation this call has no effect, and the synthetic key stays current.
        setCurrentKey(componentMo.getKey());
        AssetAllocationReportComponentSetting currentComponent;
        if (componentMo.get(AssetAllocationReportComponentSettingType.XML) == null) {
            currentComponent = new AssetAllocationReportComponentSetting();
            currentComponent.setInstrumentAggregation(false);
            currentComponent.setDoNotStoreInstrumentLevel(false);
            currentComponent.setWithAdjustedWeight(false);
            final String componentSettingXml = JaxbUtils.marshal(currentComponent);
            moSet.update(componentMo.getKey(), AssetAllocationReportComponentSettingType.XML, componentSettingXml);
        } else {
            currentComponent = JaxbUtils
                    .toPojo(componentMo.get(AssetAllocationReportComponentSettingType.XML), AssetAllocationReportComponentSetting.class);
        }
        // The XML key comes from the POJO's own MO, which the following resets put into the set.
        currentXmlKey = currentComponent.getMo().getKey();

        // reset replaces all MOs of the XML type with this single MO; the child types below are
        // replaced in the same way.
        moSet.reset(AssetAllocationReportComponentSettingXmlType.INSTANCE, Collections.singletonList(currentComponent.getMo()));

        // Indicator and rating MOs are filled with reference data before they are reset into the
        // set.
        resetIndicatorSettingTypeMo(currentComponent);
        resetRatingSettingTypeMo(currentComponent);

        moSet.reset(BucketSettingType.INSTANCE,
                currentComponent.getBucketSettings().stream().map(XmlMoWrapper::getMo).collect(Collectors.toList()));
        moSet.reset(FavoriteBucketType.INSTANCE,
                currentComponent.getFavoriteBucketSettings().stream().map(XmlMoWrapper::getMo).collect(Collectors.toList()));

        final MoSelectionHandler selectionHandler = panelContext.getSelectionHandler();
        selectionHandler.select(currentComponent.getMo());

        // The classification is matched by EXT_CODE and force-selected, and its selection is
        // cleared when no segment matches. The lookthrough below uses plain select instead.
        final ManagedObject classificationTypeMo = moSet.find(UdSegmentType.INSTANCE, UdSegmentType.EXT_CODE,
                currentComponent.getClassificationSetting()).getFirstOrNull();
        if (classificationTypeMo == null) {
            selectionHandler.clearSelection(UdSegmentType.INSTANCE);
        } else {
            selectionHandler.forceSelect(classificationTypeMo);
        }

        final ManagedObject fundInFundSettingsNameMo = moSet.find(FundInFundSettingsNameType.INSTANCE,
                FundInFundSettingsNameType.EXT_CODE, currentComponent.getLookthroughSetting()).getFirstOrNull();
        if (fundInFundSettingsNameMo == null) {
            selectionHandler.clearSelection(FundInFundSettingsNameType.INSTANCE);
        } else {
            selectionHandler.select(fundInFundSettingsNameMo);
        }

    }

    /**
     * No-op in simulation, which keeps the synthetic component as the current one.
     */
    private void setCurrentKey(Key key) {
        if (!simulation) {
            currentKey = key;
        }
    }

    /**
     * For each saved indicator setting, looks up the reference indicator by code. When it is
     * missing, only the name is replaced by the localized not-found text and the parsed values
     * stay as they are. Otherwise the reference lag and mode are recorded, missing overrides are
     * filled from them, and name, table and field are refreshed.
     */
    private void resetIndicatorSettingTypeMo(AssetAllocationReportComponentSetting currentComponent) {
        final List<IndicatorSetting> indicatorSettings = currentComponent.getIndicatorSettings();
        for (IndicatorSetting indicatorSetting : indicatorSettings) {
            final ManagedObject refIndicatorMo = moSet.findByCode(TIndicatorTypeType.INSTANCE, indicatorSetting.getCode());

            final ManagedObjectBuilder indicatorMoBuilder = indicatorSetting.getMoBuilder();
            if (refIndicatorMo == null) {
                indicatorMoBuilder.set(IndicatorSettingType.NAME, ATRResource.getString("indicator.not.found"));
                continue;
            }
            final Integer refAggregateModeId = refIndicatorMo.get(TIndicatorTypeType.AGGREGAT_MODE);
            final Integer refLag = refIndicatorMo.get(TIndicatorTypeType.LAG);
            indicatorMoBuilder.set(IndicatorSettingType.REF_AGGREGATION_MODE, refAggregateModeId)
                    .set(IndicatorSettingType.REF_LAG, refLag);
            // A null value was not overridden when saved (see addIndicatorSettings), so the
            // reference value takes its place.
            if (indicatorSetting.getAggregationMode() == null) {
                indicatorMoBuilder.set(IndicatorSettingType.AGGREGATION_MODE, refAggregateModeId);
            }
            if (indicatorSetting.getLag() == null) {
                indicatorMoBuilder.set(IndicatorSettingType.LAG, refLag);
            }
            final MoDescriptionHandler descriptionHandler = panelContext.getDescriptionHandler();
            indicatorMoBuilder.set(IndicatorSettingType.NAME, refIndicatorMo.get(TIndicatorTypeType.EXT_NAME));
            indicatorMoBuilder.set(IndicatorSettingType.TABLE, descriptionHandler
                    .getName(TIndicatorTypeType.getIndicatorObjectType(refIndicatorMo)));
            indicatorMoBuilder.set(IndicatorSettingType.FIELD, TIndicatorTypeType.getFieldName(refIndicatorMo, descriptionHandler));
        }
        moSet.reset(IndicatorSettingType.INSTANCE, indicatorSettings.stream().map(XmlMoWrapper::getMo).collect(Collectors.toList()));
    }

    /**
     * A rating is resolved only when both the indicator whose SOURCE equals the rating code and
     * the typology entry with that code exist. If either is missing, the name shows the localized
     * not-found text. The displayed name comes from the indicator's EXT_NAME, not from the
     * typology entry.
     */
    private void resetRatingSettingTypeMo(AssetAllocationReportComponentSetting currentComponent) {
        final List<RatingSetting> ratingSettings = currentComponent.getRatingSettings();
        for (RatingSetting ratingSetting : ratingSettings) {
            final ManagedObject refIndicatorMo = moSet.find(TIndicatorTypeType.INSTANCE, TIndicatorTypeType.SOURCE, ratingSetting.getCode())
                    .getFirstOrNull();

            final ManagedObjectBuilder indicatorMoBuilder = ratingSetting.getMoBuilder();
            if (refIndicatorMo == null) {
                indicatorMoBuilder.set(RatingSettingType.NAME, ATRResource.getString("rating.not.found"));
                continue;
            }
            final ManagedObject ratingMo = moSet.findByCode(TTypogenTypeType.INSTANCE, ratingSetting.getCode());
            if (ratingMo == null) {
                indicatorMoBuilder.set(RatingSettingType.NAME, ATRResource.getString("rating.not.found"));
                continue;
            }
            indicatorMoBuilder.set(RatingSettingType.NAME, refIndicatorMo.get(TIndicatorTypeType.EXT_NAME));
            indicatorMoBuilder.set(RatingSettingType.INDICATOR_ID, refIndicatorMo.get(TIndicatorTypeType.ID));
            indicatorMoBuilder.set(RatingSettingType.RATING_ID, ratingMo.get(TTypogenTypeType.ID));
        }
        moSet.reset(RatingSettingType.INSTANCE, ratingSettings.stream().map(XmlMoWrapper::getMo).collect(Collectors.toList()));
    }

    void addFavoriteBucketInMoSet(ManagedObjectBuilder favoriteMoBuilder) {
        // Adds the MO built by createFavoriteBucketMoBuilder to the set, where addFavoriteSettings
        // will pick it up on the next save.
        moSet.insertMo(favoriteMoBuilder.getMo());
        favoriteMoBuilder.getMo();
    }

    @NotNull
    ManagedObjectBuilder createFavoriteBucketMoBuilder(String bucketCode) {
        final ManagedObjectBuilder favoriteMoBuilder = ManagedObjectBuilder.init(FavoriteBucketType.INSTANCE);
        favoriteMoBuilder.set(FavoriteBucketType.CODE, bucketCode);
        favoriteMoBuilder.set(FavoriteBucketType.REPORT_COMPONENT_SETTING,
                moSet.findMo(currentXmlKey).get(AssetAllocationReportComponentSettingXmlType.CODE));
        return favoriteMoBuilder;
    }

    /**
     * A null segment clears the classification code. The code is stored on the XML MO and copied
     * into the POJO by updateXmlOfCurrentSelection.
     */
    void updateClassification(ManagedObject mo) {
        final String code;
        if (mo == null) {
            code = null;
        } else {
            code = mo.get(UdSegmentType.EXT_CODE);
        }
        moSet.update(currentXmlKey, AssetAllocationReportComponentSettingXmlType.CLASSIFICATION_SETTING_CODE, code);
    }

    String getCurrentClassificationCode() {
        // Reads through getMo on the current XML key, so a selection must have been made first.
        return moSet.getMo(currentXmlKey).get(AssetAllocationReportComponentSettingXmlType.CLASSIFICATION_SETTING_CODE);
    }

    /**
     * Same as updateClassification, except that it silently does nothing while no XML key exists.
     */
    void updateLookthrough(ManagedObject mo) {
        final String code;
        if (mo == null) {
            code = null;
        } else {
            code = mo.get(FundInFundSettingsNameType.EXT_CODE);
        }
        Optional.ofNullable(currentXmlKey).ifPresent(currentXmlKeyNotNull ->
                moSet.update(currentXmlKeyNotNull, AssetAllocationReportComponentSettingXmlType.LOOKTHROUGH_SETTING_CODE, code));
    }

    /**
     * Finds report settings whose XML text contains the component code in double quotes and
     * returns their distinct IDs. The quotes keep a code from matching inside a longer one:
     * searching for "EQ" in quotes does not match "EQUITY" in quotes.
     */
    public Set<Integer> getImpactedTemplateIds(ManagedObject componentMo) {
        final String componentCode = componentMo.get(AssetAllocationReportComponentSettingType.CODE);
        return moSet.getAll(AssetAllocationReportSettingType.INSTANCE, new ContainsMoFilter(AssetAllocationReportSettingType.XML, "\"" + componentCode + "\""))
                .getUniqueValues(AssetAllocationReportSettingType.ID);
    }
}
