/*
 * Holds the client-side working set for editing classifications (segments), their groups, group
 * translations, hierarchy links and typology associations, and keeps them consistent through
 * listener-driven pseudo-triggers. The constructor builds the typology definition and loads
 * reference data into one shared MoSet. It then loads classifications and instrument typology
 * descriptions, and only after that registers the creation and deletion listeners. Deletions
 * cascade from a segment to its root group, from a group to its sub-groups through hierarchy rows,
 * and from each group to the rows keyed by its id. A temporary indexed cache exists only around
 * deletion batches and replaces full scans in deleteAllMos. The listenersEnabled flag suppresses
 * per-creation tab refreshes while a paste runs.
 */
package com.brabetor.client.classification.mo;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.classification.mo.actions.PanelClipboard;
import com.brabetor.client.classification.mo.actions.copypaste.ActionHandler;
import com.brabetor.client.classification.mo.model.FavoriteTypologyDescriptionType;
import com.brabetor.client.classification.mo.utils.ClassificationMoUtils;
import com.brabetor.client.classification.mo.utils.UdGroupAssocCache;
import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.CachedReadOnlyMoSet;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.listeners.triggers.MoDeletionTrigger;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.AggregateQuery;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.audit.AuditCommentAssocType;
import com.brabetor.metamodel.audit.AuditCommentType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.misc.FolderType;
import com.brabetor.metamodel.repository.DrimHandler;
import com.brabetor.metamodel.segmentation.ClassifAuditType;
import com.brabetor.metamodel.segmentation.ClassificationDefinition;
import com.brabetor.metamodel.segmentation.TClassifChangesTypeLgType;
import com.brabetor.metamodel.segmentation.TClassifChangesTypeType;
import com.brabetor.metamodel.segmentation.UdGroupCurrencyType;
import com.brabetor.metamodel.segmentation.UdGroupLgType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdHierarchyType;
import com.brabetor.metamodel.segmentation.UdSegmentLgType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;
import com.brabetor.metamodel.segmentation.typology.TypologyGroupTimeLineType;
import com.brabetor.metamodel.segmentation.typology.TypologyGroupType;
import com.brabetor.metamodel.tech.TechBrabetorModuleType;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.metamodel.tech.TechModuleLangType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TLanguageLgType;
import com.brabetor.metamodel.typology.TLanguageType;
import com.brabetor.metamodel.typology.TSegmentTypeLgType;
import com.brabetor.metamodel.typology.TSegmentTypeType;
import com.brabetor.metamodel.typology.generic.TIndicatorTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeLgType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.internaltypology.TFolderTypeType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class ClassificationInternalModel {

    private final MoAccess moAccess;
    private final MoSelectionHandler selectionHandler;
    private final RefreshFunctor refreshTabsFunctor;
    /**
     * Single shared working set. Every load, reset, pseudo-trigger and deletion in this class goes
     * through it, and callers reach the same instance through getMoSet.
     */
    private final MoSet moSet;
    private final ClassificationDefinition classificationDefinition;
    /**
     * Built from moSet once reference data is loaded. It is reset on every reload and on segment
     * deletion, updated on each TypologyGroup creation, and cleared entry by entry on
     * TypologyGroup deletion.
     */
    private final UdGroupAssocCache udGroupAssocCache;

    /**
     * Non-null only between computeCacheForDelete and clearCacheForDelete. While it is set,
     * deleteAllMos reads its candidates from it instead of filtering moSet.
     */
    private CachedReadOnlyMoSet cachedReadOnlyMoSet;
    /**
     * Read only by the TypologyGroup creation listener. runPaste sets it to false for the whole
     * paste and restores it in a finally block.
     */
    private boolean listenersEnabled = true;

    /** map qui associe la clé d'un groupe de classement récemment supprimé avec son nom externe */
    private final Map<Key, String> extNameByDeleteGroupKey = new HashMap<Key, String>();

    /**
     * Call order matters. The definition and reference data must exist before the association
     * cache is built from moSet. Segments and typology descriptions are loaded before any listener
     * is attached.
     */
    public ClassificationInternalModel(MoAccess moAccess, MoSelectionHandler selectionHandler,
            RefreshFunctor refreshTabsFunctor) {
        this.moAccess = moAccess;
        this.selectionHandler = selectionHandler;
        this.refreshTabsFunctor = refreshTabsFunctor;

        classificationDefinition = createClassificationDefinition();
        moSet = loadCommonData();
        udGroupAssocCache = new UdGroupAssocCache(moSet);

        reloadClassification();
        // The favourites computed inside this call take their filter from the segment type last
        // selected in selectionHandler, not from this argument.
        loadTypologyDescriptions(TSegmentTypeType.INSTRUMENT_CLASSIFICATION_ID);

        registerCreationTriggers();
        registerDeletionTriggers();
    }

    public MoSet getMoSet() {
        return moSet;
    }

    /**
     * Returns the field itself, so callers see later additions and their own changes affect this
     * instance.
     */
    public Map<Key, String> getExtNameByDeleteGroupKey() {
        return extNameByDeleteGroupKey;
    }

    public ClassificationDefinition getClassificationDefinition() {
        return classificationDefinition;
    }

    public UdGroupAssocCache getUdGroupAssocCache() {
        return udGroupAssocCache;
    }

    // "pseudo-triggers"
    public void updateClassificationBeforeCommit(ManagedObject udSegmentMo) {
        ManagedObject udGroupMo = ClassificationMoUtils.findRootUdGroupMo(udSegmentMo, moSet);
        moSet.update(udSegmentMo.getKey(), UdSegmentType.EXT_NAME, udGroupMo.get(UdGroupType.EXT_NAME));
        moSet.update(udSegmentMo.getKey(), UdSegmentType.EXT_CODE, udGroupMo.get(UdGroupType.EXT_CODE));

        updateSegmentationLg(udSegmentMo);
        updateUdGroupLgFromClassification(udSegmentMo);
    }

    // pseudo-trigger
    public void updateNewClassification(ManagedObject newClassificationMo) {
        Key newClassificationMoKey = newClassificationMo.getKey();
        // Precondition: a segment type must be selected, because the returned object is
        // dereferenced without a null check.
        Integer segmentTypeId = selectionHandler.getLastSelectedMo(TSegmentTypeType.INSTANCE).get(TSegmentTypeType.ID);
        moSet.update(newClassificationMoKey, UdSegmentType.SEGMENT_TYPE_ID, segmentTypeId);
        moSet.update(newClassificationMoKey, UdSegmentType.FOLDER_ID, TSegmentTypeType.getDefaultFolderId(segmentTypeId));
        moSet.update(newClassificationMoKey, UdSegmentType.TECH_ENTITY_ID, moAccess.getTechEntityId());

        String newClassificationName = newClassificationMo.get(UdSegmentType.EXT_NAME);

        // une nouvelle classification repart sans groupe ni donnees de groupe
        moSet.reset(new ObjectType[] { UdGroupType.INSTANCE, UdGroupLgType.INSTANCE, UdHierarchyType.INSTANCE,
                TypologyGroupType.INSTANCE, TypologyGroupTimeLineType.INSTANCE, ClassifAuditType.INSTANCE,
                AuditCommentAssocType.INSTANCE, AuditCommentType.INSTANCE }, Collections.emptyList());

        Integer newUdSegmentId = newClassificationMo.get(UdSegmentType.ID);
        // The root group's key reuses the segment id, which is what lets segment deletion call
        // deleteUdGroup with the segment id.
        ManagedObject udGroupMo = createUdGroupMo(newUdSegmentId, newClassificationName);

        ManagedObject unassignedGroupMo = null;
        if (TSegmentTypeType.INSTRUMENT_CLASSIFICATION_ID.equals(segmentTypeId)
                || TSegmentTypeType.PORTFOLIO_CLASSIFICATION_ID.equals(segmentTypeId)
                || TSegmentTypeType.SHARE_CLASSIFICATION_ID.equals(segmentTypeId)) {
            // l'id du groupe non classe doit etre mis a jour manuellement dans le UdSegment MO
            unassignedGroupMo = ClassificationMoUtils.createGroup(moSet, moAccess,
                    ATRResource.getString("CreateUnassignedGroup.newGroup"), udGroupMo);
        }

        // Only the translation for the client locale's language is created here.
        // updateClassificationBeforeCommit adds the missing rows for the other module languages.
        createUdSegmentLg(newUdSegmentId, newClassificationName);

        if (unassignedGroupMo != null) {
            moSet.update(newClassificationMoKey, UdSegmentType.UNASSIGNED_GROUP_ID,
                    unassignedGroupMo.get(UdGroupType.ID));
        }

        // Run last so the unassigned group created above also receives translation rows for every
        // module language.
        updateClassificationBeforeCommit(newClassificationMo);
    }

    /**
     * Builds the shared set from several sources: cached reference tables; full reads of tech
     * entities, parameters and users; folders whose type id is in the listed set; language codes
     * of the B_ONE module; repository information for instruments; and the built-in initial rows
     * of three internal types. The TechModuleLang rows loaded here are the only input of
     * processLanguages, so they decide which languages receive translation rows.
     */
    private MoSet loadCommonData() {
        return MoSetBuilder.init(moAccess.getLocale())
                .addAll(moAccess.getFromCache(TSegmentTypeType.INSTANCE, TSegmentTypeLgType.INSTANCE,
                        TLanguageLgType.INSTANCE, TLanguageType.INSTANCE, TTypogenTypeType.INSTANCE,
                        TTypogenTypeLgType.INSTANCE, TCurrencyType.INSTANCE, TCurrencyLgType.INSTANCE,
                        TIndicatorTypeType.INSTANCE))
                .addAll(moAccess.runQueries(moAccess.startQuery(TechEntityType.INSTANCE).selectAll(),
                        moAccess.startQuery(ATTRParamType.INSTANCE).selectAll(),
                        moAccess.startQuery(TechUserType.INSTANCE).selectAll(),
                        moAccess.startQuery(TechModuleLangType.INSTANCE,
                                        Constraints.equal(TechModuleLangType.TECH_BRABETOR_MODULE_ID,
                                                TechBrabetorModuleType.B_ONE))
                                .select(TechModuleLangType.LANGUAGE_ISO_CODE),
                        moAccess.startQuery(FolderType.INSTANCE,
                                Constraints.in(FolderType.TYPE_ID, Arrays.asList(8, 11, 9, 10, 12)))
                                .selectAll()))
                .addAll(DrimHandler.loadDrimInformations(moAccess, ATTRInstrumentType.INSTANCE))
                .addAll(TClassifChangesTypeType.INSTANCE.getInitialMos())
                .addAll(TClassifChangesTypeLgType.INSTANCE.getInitialMos())
                .addAll(TFolderTypeType.INSTANCE.getInitialMos())
                .getMoSet();
    }

    /**
     * Uses its own temporary set holding every typology description and every generic typology
     * type, not the filtered descriptions later stored in moSet. getSharedCategoryConstraints
     * reads its shared category ids from the result.
     */
    private ClassificationDefinition createClassificationDefinition() {
        MoSet moSetForClassificationDefinition = MoSetBuilder.init(moAccess.getLocale()).addAll(moAccess
                .runQueries(moAccess.startQuery(TypologyDescriptionType.INSTANCE).selectAll(),
                        moAccess.startQuery(TTypogenTypeType.INSTANCE).selectAll()))
                .getMoSet();

        return ClassificationDefinition.create(moSetForClassificationDefinition);
    }

    /**
     * Resets the association cache, then replaces all segments and segment translations with a
     * fresh database read. The translation query applies only the id bound, not the dynamic-type
     * exclusion used for segments.
     */
    public void reloadClassification() {
        udGroupAssocCache.reset();
        moSet.reset(new ObjectType[] { UdSegmentType.INSTANCE, UdSegmentLgType.INSTANCE },
                moAccess.runQueries(
                        moAccess.startQuery(UdSegmentType.INSTANCE, Constraints.and(
                                // seules les classifications d'id strictement
                                // superieur a l'id par defaut sont chargees
                                Constraints.strictlyGreaterThan(
                                        new ValueOperand(UdSegmentType.DEFAULT_CLASSIF_ID, UdSegmentType.ID)),
                                // "Instrument dynamic classification"
                                Constraints.notEqual(UdSegmentType.SEGMENT_TYPE_ID,
                                        TSegmentTypeType.INSTRUMENT_DYNAMIC_CLASSIFICATION_ID)))
                                .selectAll(),
                        moAccess.startQuery(UdSegmentLgType.INSTANCE, Constraints
                                .strictlyGreaterThan(new ValueOperand(UdSegmentType.DEFAULT_CLASSIF_ID,
                                        UdSegmentLgType.UD_SEGMENT_ID)))
                                .selectAll()));

        // auto migration vers le folder_id prevu par defaut
        MoList classificationToMigrate = moSet.find(UdSegmentType.INSTANCE, UdSegmentType.FOLDER_ID, null);
        // Only segments returned by the lookup on a null folder id are touched. Each gets the
        // default folder of its own segment type, not of the currently selected one.
        for (ManagedObject managedObject : classificationToMigrate) {
            moSet.update(managedObject.getKey(), UdSegmentType.FOLDER_ID,
                    TSegmentTypeType.getDefaultFolderId(managedObject.get(UdSegmentType.SEGMENT_TYPE_ID)));
            // remis dans l'etat enregistre precedent "pas de modification"
            moSet.rebase(managedObject.getKey());
        }
    }

    /**
     * Replaces the typology descriptions in moSet with those allowed for the given segment type,
     * then recomputes the favourites. For an unhandled type the constraint passed to startQuery is
     * null.
     */
    public void loadTypologyDescriptions(Integer segmentTypeId) {
        List<ManagedObject> typoDescMos = moAccess.runQueries(moAccess.startQuery(TypologyDescriptionType.INSTANCE,
                getConstraintsForClassificationType(segmentTypeId)).selectAll());

        moSet.reset(new ObjectType[] { TypologyDescriptionType.INSTANCE }, typoDescMos);
        createFavoritesTypoDescrMos();
    }

    /**
     * Selects the description filter by segment type. Portfolio and share accept their own column
     * name or a generic typology on portfolio entities. Instrument accepts instrument or
     * attribute-instrument columns, generic instrument typologies or shared categories. Group and
     * filtering axis accept the instrument options without shared categories. Any other id, null
     * included, makes every equals check false, so the method returns null.
     */
    private Constraint getConstraintsForClassificationType(Integer segmentTypeId) {
        boolean isPortfolioClassification = TSegmentTypeType.PORTFOLIO_CLASSIFICATION_ID.equals(segmentTypeId);
        boolean isShareClassification = TSegmentTypeType.SHARE_CLASSIFICATION_ID.equals(segmentTypeId);
        boolean isInstrumentClassification = TSegmentTypeType.INSTRUMENT_CLASSIFICATION_ID.equals(segmentTypeId);
        boolean isGroupClassification = TSegmentTypeType.GROUP_ID.equals(segmentTypeId);
        boolean isFilteringAxis = TSegmentTypeType.FILTERING_AXIS_ID.equals(segmentTypeId);

        if (isPortfolioClassification) {
            return Constraints.or(Constraints.isNotNull(TypologyDescriptionType.PORTFOLIO_COLUMN_NAME),
                    Constraints.and(Constraints.isNotNull(TypologyDescriptionType.TYPOGEN_TYPE_ID),
                            getFreePortfolioTypoConstraints()));

        } else if (isShareClassification) {
            // Share classifications reuse the portfolio entity filter for their generic
            // typologies.
            return Constraints.or(Constraints.isNotNull(TypologyDescriptionType.SHARE_COLUMN_NAME),
                    Constraints.and(Constraints.isNotNull(TypologyDescriptionType.TYPOGEN_TYPE_ID),
                            getFreePortfolioTypoConstraints()));
        }

        else if (isInstrumentClassification) {
            return Constraints.or(Constraints.isNotNull(TypologyDescriptionType.ATTR_INSTRUMENT_COLUMN_NAME),
                    Constraints.isNotNull(TypologyDescriptionType.INSTRUMENT_COLUMN_NAME),
                    Constraints.and(Constraints.isNotNull(TypologyDescriptionType.TYPOGEN_TYPE_ID),
                            getFreeInstrTypoConstraints()),
                    getSharedCategoryConstraints());

        } else if (isGroupClassification || isFilteringAxis) {
            return Constraints.or(
                    Constraints.and(Constraints.isNotNull(TypologyDescriptionType.TYPOGEN_TYPE_ID),
                            getFreeInstrTypoConstraints()),
                    Constraints.isNotNull(TypologyDescriptionType.INSTRUMENT_COLUMN_NAME),
                    Constraints.isNotNull(TypologyDescriptionType.ATTR_INSTRUMENT_COLUMN_NAME));
        }

        return null;
    }

    /**
     * A description is a shared category if its id is in the list held by
     * classificationDefinition, or if its generic type has the aggregated portfolio category
     * entity type. The field-to-field equality joins the description to its generic type row so
     * that the entity type can be tested.
     */
    private Constraint getSharedCategoryConstraints() {
        // shared category : entity type id 55,
        return Constraints.or(
                Constraints.in(TypologyDescriptionType.TYPOLOGY_DESCR_ID,
                        classificationDefinition.getSharedCategoryIds()),
                Constraints.and(
                        Constraints.equal(TypologyDescriptionType.TYPOGEN_TYPE_ID, TTypogenTypeType.ID),
                        Constraints.equal(TTypogenTypeType.ENTITY_TYPE_ID, TEntityTypeType.AGGREGATED_PTF_CATEGORY)));
    }

    /**
     * Same join as the shared category filter, restricted to instrument entities. Callers combine
     * it with a not-null generic type test.
     */
    private Constraint getFreeInstrTypoConstraints() {
        // free instrument typo : entity type id 3
        return Constraints.and(Constraints.equal(TypologyDescriptionType.TYPOGEN_TYPE_ID, TTypogenTypeType.ID),
                Constraints.equal(TTypogenTypeType.ENTITY_TYPE_ID, TEntityTypeType.INSTRUMENT));
    }

    /**
     * Same join restricted to portfolio entities; used for both portfolio and share
     * classifications.
     */
    private Constraint getFreePortfolioTypoConstraints() {
        // free portfolio typo : entity type id 1
        return Constraints.and(Constraints.equal(TypologyDescriptionType.TYPOGEN_TYPE_ID, TTypogenTypeType.ID),
                Constraints.equal(TTypogenTypeType.ENTITY_TYPE_ID, TEntityTypeType.PORTFOLIO));
    }

    /**
     * Counts TypologyGroup rows per description id under getFavoriteConstraint, sorts by count in
     * descending order and keeps at most ten as FavoriteTypologyDescription objects. The
     * comparator swaps its arguments to get descending order. For example, counts 12, 40 and 7
     * yield favourites ordered 40, 12, 7. Arrays.sort on objects is stable, so equal counts keep
     * their query order.
     */
    private void createFavoritesTypoDescrMos() {
        AggregateQuery.AggregateValue<Integer>[] aggregateValues = moAccess.getCount(TypologyGroupType.INSTANCE,
                Constraints.and(
                        Constraints.equal(TypologyGroupType.TYPOLOGY_DESCR_ID, TypologyDescriptionType.TYPOLOGY_DESCR_ID),
                        getFavoriteConstraint()),
                TypologyGroupType.TYPOLOGY_DESCR_ID);

        Arrays.sort(aggregateValues,
                (aggregateValue1, aggregateValue2) -> Utils.compare(aggregateValue2.getValue(), aggregateValue1.getValue()));

        // Keeps ten favourites when there are more, fewer when fewer descriptions have groups.
        // With no counts the loop is skipped and the favourites are reset to an empty list.
        int maxFavoritesTypoDescrNumber = Math.min(10, aggregateValues.length);
        List<ManagedObject> favoriteTypoDescrMos = new ArrayList<>();

        for (int i = 0; i < maxFavoritesTypoDescrNumber; i++) {
            // The aggregate is grouped on a single field, so position 0 of the group key is the
            // description id.
            Integer typoDescrId = (Integer) aggregateValues[i].getGroupKey().getKey(0);
            ManagedObject favoriteTypoDescrMo = ManagedObjectBuilder.init(FavoriteTypologyDescriptionType.INSTANCE)
                    .set(FavoriteTypologyDescriptionType.TYPO_DESCR_ID, typoDescrId).getMo();
            favoriteTypoDescrMos.add(favoriteTypoDescrMo);
        }

        moSet.reset(new ObjectType[] { FavoriteTypologyDescriptionType.INSTANCE }, favoriteTypoDescrMos);
    }

    /**
     * Reads the last selected segment type, which may differ from the type passed to
     * loadTypologyDescriptions. Portfolio and share require their own column name. Any other type,
     * or no selection, requires both portfolio and share columns to be null.
     */
    private Constraint getFavoriteConstraint() {
        ManagedObject classificationTypeMo = selectionHandler.getLastSelectedMo(TSegmentTypeType.INSTANCE);
        if (classificationTypeMo != null
                && TSegmentTypeType.PORTFOLIO_CLASSIFICATION_ID.equals(classificationTypeMo.get(TSegmentTypeType.ID))) {
            return Constraints.isNotNull(TypologyDescriptionType.PORTFOLIO_COLUMN_NAME);
        }
        if (classificationTypeMo != null
                && TSegmentTypeType.SHARE_CLASSIFICATION_ID.equals(classificationTypeMo.get(TSegmentTypeType.ID))) {
            return Constraints.isNotNull(TypologyDescriptionType.SHARE_COLUMN_NAME);
        }
        return Constraints.and(Constraints.isNull(TypologyDescriptionType.PORTFOLIO_COLUMN_NAME),
                Constraints.isNull(TypologyDescriptionType.SHARE_COLUMN_NAME));
    }

    /**
     * Runs the group translation update for every group of this segment, root and unassigned group
     * included.
     */
    private void updateUdGroupLgFromClassification(ManagedObject udSegmentMo) {
        MoList udGroupMos = moSet.find(UdGroupType.INSTANCE, UdGroupType.UD_SEGMENT_ID, udSegmentMo.get(UdSegmentType.ID));
        for (ManagedObject udGroupMo : udGroupMos) {
            updateUdGroupLg(udGroupMo);
        }
    }

    /**
     * For each module language, finds or creates the UdSegmentLg keyed by language and segment id.
     * It then stores getDefaultLabel's result, so an existing non-empty name is kept and only
     * missing names are filled from the segment's external name or code.
     */
    private void updateSegmentationLg(ManagedObject udSegmentMo) {
        processLanguages(new Consumer<String>() {
            @Override
            public void accept(String isoCode) {
                Integer udSegmentId = udSegmentMo.get(UdSegmentType.ID);
                Key udSegmentLgMoKey = KeyBuilder.init(UdSegmentLgType.INSTANCE)
                        .set(UdSegmentLgType.LANGUAGE_ISO_CODE, isoCode).set(UdSegmentLgType.UD_SEGMENT_ID, udSegmentId)
                        .getKey();

                ManagedObject udSegmentLgMo = moSet.findMo(udSegmentLgMoKey);
                if (udSegmentLgMo == null) {
                    udSegmentLgMo = moSet.create(udSegmentLgMoKey);
                }

                String defaultLabel = getDefaultLabel(udSegmentLgMo.get(UdSegmentLgType.NAME),
                        udSegmentMo.get(UdSegmentType.EXT_NAME), udSegmentMo.get(UdSegmentType.EXT_CODE));
                moSet.update(udSegmentLgMoKey, UdSegmentLgType.NAME, defaultLabel);
            }
        });
    }

    /**
     * Group counterpart of updateSegmentationLg, using the group's own external name and code as
     * fallbacks.
     */
    private void updateUdGroupLg(ManagedObject udGroupMo) {
        processLanguages(new Consumer<String>() {
            @Override
            public void accept(String isoCode) {
                Integer udGroupId = udGroupMo.get(UdGroupType.ID);
                Key udGroupLgMoKey = KeyBuilder.init(UdGroupLgType.INSTANCE)
                        .set(UdGroupLgType.LANGUAGE_ISO_CODE, isoCode).set(UdGroupLgType.UD_GROUP_ID, udGroupId).getKey();

                ManagedObject udGroupLgMo = moSet.findMo(udGroupLgMoKey);
                if (udGroupLgMo == null) {
                    udGroupLgMo = moSet.create(udGroupLgMoKey);
                }

                String defaultLabel = getDefaultLabel(udGroupLgMo.get(UdGroupLgType.NAME),
                        udGroupMo.get(UdGroupType.EXT_NAME), udGroupMo.get(UdGroupType.EXT_CODE));
                moSet.update(udGroupLgMoKey, UdGroupLgType.NAME, defaultLabel);
            }
        });
    }

    /**
     * Returns the first value that StringUtils.isEmptyString does not treat as empty, in the order
     * name, external name, external code, and a dash otherwise. With name and external name empty
     * and external code "EQ", the result is "EQ". With all three empty, the result is "-".
     */
    private static String getDefaultLabel(String name, String extName, String extCode) {
        if (!StringUtils.isEmptyString(name)) {
            return name;
        } else if (!StringUtils.isEmptyString(extName)) {
            return extName;
        } else if (!StringUtils.isEmptyString(extCode)) {
            return extCode;
        }
        return "-";
    }

    /**
     * Calls the consumer once per TechModuleLang row in moSet. If none are loaded, no translation
     * row is created or updated.
     */
    private void processLanguages(Consumer<String> languageFunctor) {
        List<ManagedObject> languages = moSet.getAll(TechModuleLangType.INSTANCE);
        for (ManagedObject techModuleLangMo : languages) {
            String isoCode = techModuleLangMo.get(TechModuleLangType.LANGUAGE_ISO_CODE);
            languageFunctor.accept(isoCode);
        }
    }

    /**
     * Returns a handler bound to the given clipboard. Both actions pass the clipboard's current
     * typology description id and the shared set to the functor.
     */
    public ActionHandler getActionHandler(final PanelClipboard panelClipboard) {
        return new ActionHandler() {
            @Override
            public void runPaste(Functor functor) {
                // While false, each created TypologyGroup still updates the association cache but
                // no longer refreshes the tabs. The finally block restores the flag and refreshes
                // once, even if the paste throws.
                listenersEnabled = false;
                try {
                    functor.run(panelClipboard.getTypoDescrId(), moSet);
                } finally {
                    listenersEnabled = true;
                    refreshTabsFunctor.refresh();
                }
            }

            @Override
            public void runDeletion(Functor functor) {
                // Builds the indexed cache so that the deletion cascades run by the functor look
                // up related rows through it. It is dropped afterwards so that later lookups scan
                // moSet again.
                computeCacheForDelete();
                functor.run(panelClipboard.getTypoDescrId(), moSet);
                clearCacheForDelete();
            }
        };
    }

    private void registerCreationTriggers() {
        // The cache update runs regardless of listenersEnabled; only the refresh depends on the
        // flag.
        moSet.addCreationChangeListener(TypologyGroupType.INSTANCE, typoGroupMo -> {
            udGroupAssocCache.update(typoGroupMo);
            if (listenersEnabled) {
                refreshTabsFunctor.refresh();
            }
        });
    }

    private void registerDeletionTriggers() {
        // On removal of a group-typology association, deletes the time-line rows matching its
        // group, description and typology ids, drops the matching cache entry and refreshes the
        // tabs. All three ids are read from the deleted key.
        moSet.addDeletionChangeListener(TypologyGroupType.INSTANCE, new MoDeletionTrigger() {
            @Override
            public void moDeleted(Key groupMoKey) {
                // suppression des TypologyGroupTimeLine correspondantes
                Integer udGroupId = groupMoKey.getValue(TypologyGroupType.GROUP_ID);
                Integer typoDescrId = groupMoKey.getValue(TypologyGroupType.TYPOLOGY_DESCR_ID);
                Integer typoId = groupMoKey.getValue(TypologyGroupType.TYPOLOGY_ID);

                List<ManagedObject> timeLineMosToDelete = moSet.getAll(TypologyGroupTimeLineType.INSTANCE,
                        new AndFilter(new MoFieldFilter(TypologyGroupTimeLineType.GROUP_ID, udGroupId),
                                new MoFieldFilter(TypologyGroupTimeLineType.TYPOLOGY_DESCR_ID, typoDescrId),
                                new MoFieldFilter(TypologyGroupTimeLineType.TYPOLOGY_ID, typoId)));

                for (ManagedObject timeLineMo : timeLineMosToDelete) {
                    moSet.delete(timeLineMo.getKey());
                }

                udGroupAssocCache.delete(udGroupId, typoDescrId, typoId);
                refreshTabsFunctor.refresh();
            }
        });

        // Cascades a group deletion to its translations, to hierarchy rows where it is either
        // ancestor or child, and to its typology associations, time lines and currencies, then
        // records its external name by key. Deleting associations here can in turn run the
        // association deletion listener above.
        moSet.addDeletionChangeListener(UdGroupType.INSTANCE, new MoDeletionTrigger() {
            @Override
            public void moDeleted(Key groupMoKey) {
                Integer udGroupId = groupMoKey.getValue(UdGroupType.ID);

                deleteAllMos(UdGroupLgType.INSTANCE, UdGroupLgType.UD_GROUP_ID, udGroupId);
                deleteAllMos(UdHierarchyType.INSTANCE, UdHierarchyType.ANCESTOR_ID, udGroupId);
                deleteAllMos(UdHierarchyType.INSTANCE, UdHierarchyType.GROUP_ID, udGroupId);
                deleteAllMos(TypologyGroupType.INSTANCE, TypologyGroupType.GROUP_ID, udGroupId);
                deleteAllMos(TypologyGroupTimeLineType.INSTANCE, TypologyGroupTimeLineType.GROUP_ID, udGroupId);
                deleteAllMos(UdGroupCurrencyType.INSTANCE, UdGroupCurrencyType.UD_GROUP_ID, udGroupId);

                ManagedObject groupMo = moSet.findMo(groupMoKey);
                extNameByDeleteGroupKey.put(groupMoKey, groupMo.get(UdGroupType.EXT_NAME));
            }
        });

        moSet.addDeletionChangeListener(UdSegmentType.INSTANCE, new MoDeletionTrigger() {
            @Override
            public void moDeleted(Key udSegmentMoKey) {
                // Clears the segment selection, then pauses listeners for the cascade. The cascade
                // deletes the whole group tree rooted at the group whose id equals the segment id,
                // plus the segment translations, with the delete cache active. It then clears the
                // group selection and resumes listeners.
                selectionHandler.clearSelection(UdSegmentType.INSTANCE);

                moSet.pauseListeners();

                Integer udSegmentId = udSegmentMoKey.getValue(UdSegmentType.ID);

                // The association cache is emptied in one step instead of being updated per
                // deleted association.
                udGroupAssocCache.reset();
                computeCacheForDelete();
                deleteUdGroup(udSegmentId, false);
                deleteAllMos(UdSegmentLgType.INSTANCE, UdSegmentLgType.UD_SEGMENT_ID, udSegmentId);
                clearCacheForDelete();

                selectionHandler.clearSelection(UdGroupType.INSTANCE);

                moSet.resumeListeners();
            }
        });
    }

    /**
     * Deletes a group after its descendants, depth first, following hierarchy rows whose ancestor
     * is this group, then removes its translations, associations, time lines and currencies. With
     * checkLeaf true, rows linking this group as a child are removed first; recursive calls pass
     * false. Example: with rows (ancestor 5, group 7) and (ancestor 7, group 9), deleting 5
     * deletes 9, then link 7-9, then 7, then link 5-7, then 5.
     */
    public void deleteUdGroup(Integer udGroupId, boolean checkLeaf) {
        if (checkLeaf) {
            deleteAllMos(UdHierarchyType.INSTANCE, UdHierarchyType.GROUP_ID, udGroupId);
        }

        // suppression recursive des sous-groupes dans les childs
        List<ManagedObject> hierarchyMos = moSet.getAll(UdHierarchyType.INSTANCE,
                hierarchyMo -> udGroupId.equals(hierarchyMo.get(UdHierarchyType.ANCESTOR_ID)));

        // The hierarchy rows are collected by a direct scan of moSet, not through the delete
        // cache.
        for (ManagedObject udHierarchyMo : hierarchyMos) {
            Integer childGroupId = udHierarchyMo.get(UdHierarchyType.GROUP_ID);
            ManagedObject childGroupMo = moSet
                    .findMo(KeyBuilder.createSingle(UdGroupType.INSTANCE, childGroupId));

            // A child already deleted through another hierarchy row is found missing and not
            // recursed into, but the row itself is still deleted below.
            if (childGroupMo != null) {
                deleteUdGroup(childGroupId, false);
            }

            // suppression du lien hierarchique
            moSet.delete(udHierarchyMo.getKey());
        }

        // suppression du groupe parent
        Key udGroupKey = KeyBuilder.createSingle(UdGroupType.INSTANCE, udGroupId);
        ManagedObject udGroupMo = moSet.findMo(udGroupKey);
        if (udGroupMo != null) {
            // The external name is recorded before the deletion, while the group is still found in
            // moSet.
            extNameByDeleteGroupKey.put(udGroupMo.getKey(), udGroupMo.get(UdGroupType.EXT_NAME));
            moSet.delete(udGroupMo.getKey());
        }

        deleteAllMos(UdGroupLgType.INSTANCE, UdGroupLgType.UD_GROUP_ID, udGroupId);
        deleteAllMos(TypologyGroupType.INSTANCE, TypologyGroupType.GROUP_ID, udGroupId);
        deleteAllMos(TypologyGroupTimeLineType.INSTANCE, TypologyGroupTimeLineType.GROUP_ID, udGroupId);
        deleteAllMos(UdGroupCurrencyType.INSTANCE, UdGroupCurrencyType.UD_GROUP_ID, udGroupId);
    }

    /**
     * Deletes every object of the type whose field equals value. Deleting each object can run the
     * deletion listeners registered above.
     */
    private void deleteAllMos(ObjectType type, Field field, Object value) {
        List<ManagedObject> mos;
        if (cachedReadOnlyMoSet == null) {
            // Outside a delete batch the lookup scans moSet itself.
            mos = moSet.getAll(type, new MoFieldFilter(field, value));
        } else {
            // The delete cache was prepared with indexes on the six group-related fields used by
            // the cascades.
            mos = cachedReadOnlyMoSet.find(type, field, value);
        }
        for (ManagedObject mo : mos) {
            moSet.delete(mo.getKey());
        }
    }

    /**
     * Indexes the fields the group cascades filter on, so a deletion touching many groups avoids a
     * full scan of moSet for each lookup.
     */
    private void computeCacheForDelete() {
        cachedReadOnlyMoSet = new CachedReadOnlyMoSet(moSet);
        cachedReadOnlyMoSet.optimizeField(UdGroupLgType.UD_GROUP_ID);
        cachedReadOnlyMoSet.optimizeField(UdHierarchyType.ANCESTOR_ID);
        cachedReadOnlyMoSet.optimizeField(UdHierarchyType.GROUP_ID);
        cachedReadOnlyMoSet.optimizeField(TypologyGroupType.GROUP_ID);
        cachedReadOnlyMoSet.optimizeField(TypologyGroupTimeLineType.GROUP_ID);
        cachedReadOnlyMoSet.optimizeField(UdGroupCurrencyType.UD_GROUP_ID);
    }

    private void clearCacheForDelete() {
        cachedReadOnlyMoSet = null;
    }

    /**
     * The root group shares its id with the segment. Its external code is the name cut to the
     * first 20 characters: a 25-character name keeps characters 0 to 19, and a name of 20
     * characters or fewer is used unchanged. The name must not be null, because its length is read
     * directly.
     */
    private ManagedObject createUdGroupMo(Integer newUdSegmentId, String name) {
        ManagedObject udGroupMo = moSet.create(KeyBuilder.createSingle(UdGroupType.INSTANCE, newUdSegmentId));

        moSet.update(udGroupMo.getKey(), UdGroupType.UD_SEGMENT_ID, newUdSegmentId);
        moSet.update(udGroupMo.getKey(), UdGroupType.EXT_NAME, name);
        String extCode = name;
        if (name.length() > 20) {
            extCode = name.substring(0, 20);
        }
        moSet.update(udGroupMo.getKey(), UdGroupType.EXT_CODE, extCode);
        return udGroupMo;
    }

    private void createUdSegmentLg(Integer newUdSegmentId, String name) {
        // Keyed by segment id and the client locale's language code; only this one language is
        // written here.
        Key udSegmentLgKey = KeyBuilder.init(UdSegmentLgType.INSTANCE)
                .set(UdSegmentLgType.UD_SEGMENT_ID, newUdSegmentId)
                .set(UdSegmentLgType.LANGUAGE_ISO_CODE, moAccess.getLocale().getLanguage()).getKey();
        moSet.create(udSegmentLgKey);
        moSet.update(udSegmentLgKey, UdSegmentLgType.NAME, name);
    }
}
