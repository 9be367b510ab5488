/*
 * Builds a Swing follow-up panel that shows the latest executions of one or more treatment
 * definitions as a tree, from definition to a category per entity type to one follow-up node per
 * execution. The constructor runs a fixed sequence: init reads configuration from the first
 * definition, loadData fills the shared moSet, the results manager loads from it, and then the
 * layout and the subclass listeners are set up. loadData gathers typologies, definitions,
 * executions from a last-execution operation, and the entities those executions target. It then
 * builds category and follow-up objects in memory and resets them into moSet. createMoTree turns
 * moSet into a sorted, fully expanded hierarchy. selectTreatmentExec maps an execution id to a
 * node, selects it and loads that execution's result rows.
 */
package com.brabetor.client.tech.processes.followup;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.tech.processes.utils.ColumnFunctor;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.hierarchy.DefaultSorter;
import com.brabetor.core.mo.hierarchy.HierarchyAssocType;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.mo.jtree.DefaultMoTreeModel;
import com.brabetor.gui.mo.jtree.JMoTree;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.interfaces.tech.operations.treatments.ExecInformation;
import com.brabetor.interfaces.tech.operations.treatments.LastTreatmentExecOperationContext;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.ExtendedBrabetorTypeRepository;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionLgType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.functions.treatment.TreatmentExecType;
import com.brabetor.metamodel.functions.treatment.TreatmentResultType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.portfolio.CalcOptionCategory;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.TEntityTypeLgType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TMsgLgType;
import com.brabetor.metamodel.typology.TMsgType;
import com.brabetor.metamodel.typology.TTransactionCategoryLgType;
import com.brabetor.metamodel.workflow.WFProcessType;
import com.brabetor.resources.IconsResource;
import com.brabetor.treatments.repository.BrabetorTreatmentsTypeRepository;
import com.brabetor.treatments.repository.datamgt.CalendarGenerationTreatmentType;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.tree.TreePath;

import org.apache.commons.collections.CollectionUtils;

/**
 * Abstract base whose only abstract hook is addListeners, which the constructor calls after the
 * layout exists. Every member below reads or resets the same moSet, so the order in which they run
 * matters.
 */
public abstract class AbstractMoFollowUpPanel extends FollowUpPanel {
    /**
     * The single store behind tree building, name lookup and selection. loadData assigns it, and
     * later steps reset individual object types inside it.
     */
    protected MoSet moSet;
    protected final MoAccess moAccess;
    /**
     * Selection handler shared by the tree, the warning listener and the results manager's exec-id
     * supplier.
     */
    protected final MoSelectionHandler selectionHandler;
    /**
     * When non-null, loading targets this one execution. When null, loading fetches the latest
     * executions for treatmentDefIds and the configured entity types.
     */
    private final Long execId;
    protected final MoDescriptionHandler descriptionHandler;
    /**
     * Chosen once in the constructor from the loading policy; it decides which entity rows are
     * queried for the executions.
     */
    private final EntitiesQueriesStrategy entitiesQueriesStrategy;
    /**
     * Only the first element drives init's visitor. All elements restrict the definition queries,
     * the category creation and the tree's association filter.
     */
    protected final Integer[] treatmentDefIds;
    /**
     * Entity object types taken from the visitor. They decide which executions get follow-up
     * nodes, which categories are pre-created and what bulk loading queries.
     */
    private ObjectType[] objectTypes;
    private ColumnFunctor columnFunctor;
    /**
     * Entity ids for which the execution filter in loadData keeps an execution even when its
     * entity is absent from moSet. It stays empty until init replaces it.
     */
    private List nonLoadedEntities = Collections.emptyList();
    /**
     * Tree icons are loaded once per class and shared by all renderers.
     */
    private static final ImageIcon TREATMENT_DEF_ICON = IconsResource.getImageIcon("treatmentFollowup");
    private static final ImageIcon CATEGORY_ICON = IconsResource.getImageIcon("tree.FolderOpened");
    private static final ImageIcon ERROR_ICON = IconsResource.getImageIcon("error.icon16");
    private static final ImageIcon WARNING_ICON = IconsResource.getImageIcon("warning.icon");
    private static final ImageIcon SUCCESS_ICON = IconsResource.getImageIcon("icon.activate");
    /**
     * Categories keyed by entity type id and treatment definition id. createFollowUpCategoryMos
     * rebuilds the map, and its values are reset into moSet.
     */
    private Map<FollowUpCategoryKey, ManagedObject> followUpCategoryMosByKey;
    /**
     * This field and the next two are set only by createMoTree. selectTreatmentExec reads them, so
     * it depends on the tree having been built.
     */
    private HierarchyManager hierarchyManager;
    private JMoTree moTree;
    private DefaultMoTreeModel defaultMoTreeModel;
    /**
     * Holds the results, warnings and errors of each execution. The follow-up renderer asks it
     * which icon to show.
     */
    protected final FollowUpResultsPanelManager followUpResultsPanelManager;
    /**
     * Extra types from the visitor. Each one is queried for rows with id greater than 0 under
     * either strategy, and it is reset together with objectTypes.
     */
    private ObjectType[] additionalObjectTypes;
    /**
     * Kept after init because createFollowUpCategoryMos falls back to its first object type.
     */
    private TreatmentDefColumnVisitor visitor;

    protected abstract void addListeners();

    /**
     * Single-definition shortcut: portfolio filtering is on and entities load in bulk.
     */
    AbstractMoFollowUpPanel(MoAccess moAccess, MoSelectionHandler selectionHandler, int treatmentDefId, Long execId) {
        this(moAccess, selectionHandler, new Integer[] {treatmentDefId}, execId, true);
    }

    /**
     * Defaults the loading policy to BULK.
     */
    AbstractMoFollowUpPanel(MoAccess moAccess, MoSelectionHandler selectionHandler, Integer[] treatmentDefIds, Long execId, boolean useFiltering) {
        this(moAccess, selectionHandler, treatmentDefIds, execId, useFiltering, EntitiesLoadingPolicy.BULK);
    }

    /**
     * The order is required. init sets columnFunctor before the results manager receives it. The
     * strategy must exist before loadData, whose entity queries go through it. moSet must be
     * filled before the manager loads from it and before the layout is built.
     */
    AbstractMoFollowUpPanel(MoAccess moAccess, MoSelectionHandler selectionHandler, Integer[] treatmentDefIds, Long execId, boolean useFiltering, EntitiesLoadingPolicy entitiesLoadingPolicy) {
        this.moAccess = moAccess;
        moAccess.loadCurrenciesWithValuationPoint();
        // When filtering is on, portfolio access goes through moAccess's filtering for
        // PortfolioType.
        if (useFiltering) {
            this.moAccess.useFiltering(PortfolioType.INSTANCE);
        }
        this.selectionHandler = selectionHandler;
        this.execId = execId;
        descriptionHandler = moAccess.getDescriptionHandler();
        this.treatmentDefIds = treatmentDefIds;
        init();
        // The supplier reads the selected follow-up each time it is called, not at construction.
        // It dereferences the selected MO without a null check.
        followUpResultsPanelManager = new FollowUpResultsPanelManager(moAccess, descriptionHandler, columnFunctor, treatmentDefIds, () -> {
            ManagedObject followUpMo = selectionHandler.getLastSelectedMo(FollowUpType.INSTANCE);
            return followUpMo.get(FollowUpType.EXEC_ID);
        });
        // Any policy other than BULK selects the restrictive strategy.
        entitiesQueriesStrategy = entitiesLoadingPolicy == EntitiesLoadingPolicy.BULK ? new BulkQueriesStrategy() : new RestrictiveQueriesStrategy();
        loadData();
        followUpResultsPanelManager.loadData(moSet);
        createLayout();
        addListeners();
        checkWarnings(selectionHandler);
    }

    /**
     * A null selection is ignored. Each newly selected follow-up makes the manager recheck
     * warnings and errors for that follow-up's execution id.
     */
    private void checkWarnings(MoSelectionHandler selectionHandler) {
        selectionHandler.addListener(FollowUpType.INSTANCE, (MoSingleSelectionListener) mo -> {
            if (mo == null) {
                return;
            }
            Long currentExecId = mo.get(FollowUpType.EXEC_ID);
            followUpResultsPanelManager.checkWarningAndErrors(currentExecId);
        });
    }

    /**
     * Visits only treatmentDefIds[0]. From that one definition it takes the column functor, the
     * non-loaded entity ids, the object types and the additional types.
     */
    private void init() {
        visitor = new TreatmentDefColumnVisitor();
        TreatmentDefinitionType.visit(treatmentDefIds[0], visitor);
        columnFunctor = visitor.getColumnFunctor();
        nonLoadedEntities = visitor.getNonLoadedEntities();
        objectTypes = visitor.getObjectTypes();
        additionalObjectTypes = visitor.getAdditionalObjectTypes();
    }

    /**
     * The builder chain combines cached typologies, entity type labels and the initial MOs of
     * extended typologies with one batch of queries. That batch fetches the definitions and their
     * language rows restricted to treatmentDefIds, user names, transaction category labels and
     * message labels. getMoSet then supplies moSet.
     */
    protected void loadData() {
        MoSetBuilder builder = MoSetBuilder.init(moAccess.getLocale());
        moSet = builder.addAll(moAccess.getAllTypologiesFromCache(BrabetorTypesRepository.get()))
            .addAll(moAccess.getFromCache(new ObjectType[] {TEntityTypeLgType.INSTANCE}))
            .addAll(getAllExtendedTypologiesMos()).addAll(
                moAccess.runQueries(new MoQuery[] {
                    moAccess.startQuery(TreatmentDefinitionType.INSTANCE, Constraints.in(TreatmentDefinitionType.ID, Arrays.asList(treatmentDefIds))).selectAll(),
                    moAccess.startQuery(TechUserType.INSTANCE).select(TechUserType.NAME),
                    moAccess.startQuery(TreatmentDefinitionLgType.INSTANCE, Constraints.in(TreatmentDefinitionLgType.ID, Arrays.asList(treatmentDefIds))).selectAll(),
                    moAccess.startQuery(TTransactionCategoryLgType.INSTANCE).selectAll(),
                    moAccess.startQuery(TMsgLgType.INSTANCE).selectAll()})
            ).getMoSet();
        // Adds risk-field targets and data providers through the same builder after moSet has been
        // taken from it.
        loadInitialMosForCalcOption(builder);

        List<ManagedObject> treatmentExecMos = new ArrayList<>();
        List<ExecInformation> infos = new ArrayList<>();
        // Fills both lists through the last-execution operation. The execution list comes back
        // sorted by ID.
        getExecAndResults(treatmentExecMos, infos);
        // Entity queries from the strategy, with queries for the additional types appended.
        List<ManagedObject> objectTypesMos = moAccess.runQueries(getMoObjectTypesQueries(treatmentExecMos));

        // Merges the just-loaded entities with the entities of the same types already in moSet.
        resetLoadedEntitiesMos(objectTypesMos);
        // Holds the ids of executions that are fathers of other returned executions. The filter
        // drops those, so only child executions remain. For example, exec 10 with child 11 whose
        // father id is 10 gives fatherIds {10}; 10 is removed and 11 stays if its entity checks
        // pass.
        Set<Long> fatherIds = new HashSet<>(MoUtils.getValues(treatmentExecMos, TreatmentExecType.EXEC_FATHER_ID));
        // An execution is kept when it is not a father and one of three things holds: its entity
        // type is -1 or null, its entity id is in nonLoadedEntities, or its entity is found in
        // moSet by object type and id.
        CollectionUtils.filter(treatmentExecMos, object -> {
            boolean accept = true;
            final ManagedObject execMo = (ManagedObject) object;
            // With no fathers present, accept stays true and only the entity checks decide.
            if(!fatherIds.isEmpty()){
                accept = !fatherIds.contains(execMo.get(TreatmentExecType.ID));
            }
            Integer entityId = execMo.get(TreatmentExecType.EXEC_ENTITY_ID);
            Integer entityTypeId = execMo.get(TreatmentExecType.ENTITY_TYPE_ID);
            if (IntegerUtils.equals(entityTypeId, -1) || entityTypeId == null) {
                return accept;
            }
            // The object type is used only by the final lookup. The nonLoadedEntities test
            // compares the entity id alone, so an id listed there keeps executions of any entity
            // type.
            ObjectType objectType = TEntityTypeType.getObjectTypeFromEntityType(entityTypeId);
            if (nonLoadedEntities.contains(entityId)) {
                return accept;
            }
            return accept && moSet.findMo(KeyBuilder.createSingle(objectType, entityId)) != null;
        });

        // Categories must exist before createFollowUps runs, because each follow-up looks up its
        // category id.
        createFollowUpCategoryMos(treatmentExecMos);
        // Registers error and warning results for every execution that survived the filter, then
        // every execution info.
        getAllResultMos(treatmentExecMos, infos);
        Map<FollowUpKey, ManagedObject> followUpMos = createFollowUps(treatmentExecMos);
        // These three resets put the freshly built categories, follow-ups and filtered executions
        // into moSet under their types.
        moSet.reset(new ObjectType[] {FollowUpCategoryType.INSTANCE}, followUpCategoryMosByKey.values());
        moSet.reset(new ObjectType[] {FollowUpType.INSTANCE}, followUpMos.values());
        moSet.reset(new ObjectType[] {TreatmentExecType.INSTANCE}, treatmentExecMos);
    }

    /**
     * Collects the MOs that moSet already holds for objectTypes and additionalObjectTypes, adds
     * the just-loaded ones, and resets those types with the combined list. Cached rows of those
     * types therefore stay alongside the queried ones.
     */
    private void resetLoadedEntitiesMos(List<ManagedObject> justLoadedEntitiesMos) {
        MoList entitiesMosPreviouslyLoaded = new MoList();
        for (ObjectType objectType : getObjectTypes()) {
            entitiesMosPreviouslyLoaded.addAll(moSet.getAll(objectType));
        }
        entitiesMosPreviouslyLoaded.addAll(justLoadedEntitiesMos);
        moSet.reset(getObjectTypes(), entitiesMosPreviouslyLoaded);
    }

    /**
     * Gathers the initial MOs of every extended typology and language type from the repository.
     */
    private Collection<ManagedObject> getAllExtendedTypologiesMos() {
        Collection<ObjectType> types = ExtendedBrabetorTypeRepository.get().getTypologiesAndLgs();
        Collection<ManagedObject> mos = new ArrayList<>();
        for (ObjectType type : types) {
            mos.addAll(type.getInitialMos());
        }
        return mos;
    }

    /**
     * Builds a new array on each call: objectTypes first, then additionalObjectTypes.
     */
    private ObjectType[] getObjectTypes() {
        ArrayList<ObjectType> list = new ArrayList<>(Arrays.asList(objectTypes));
        list.addAll(Arrays.asList(additionalObjectTypes));
        return list.toArray(new ObjectType[list.size()]);
    }

    /**
     * Only risk fields that are links contribute, through their target type's initial MOs. Other
     * fields are skipped, and data providers come from the cache.
     */
    private void loadInitialMosForCalcOption(MoSetBuilder builder) {
        for (Field field : CalcOptionCategory.getRiskFields()) {
            if (field instanceof LinkField) {
                builder.addAll(((LinkField)field).getTargetType().getInitialMos());
            }
        }
        builder.addAll(moAccess.getFromCache(new ObjectType[] {TDataProviderType.INSTANCE}));
    }

    /**
     * With execId set, the context targets that one execution. Otherwise each configured object
     * type is mapped to an entity type id, types with no mapping are skipped, and the context
     * requests the last executions per definition and entity type. Errors are reported in a dialog
     * owned by this panel.
     */
    private void getExecAndResults(List<ManagedObject> treatmentExecMos, List<ExecInformation> infos) {
        if(execId != null){
            final LastTreatmentExecOperationContext context = new LastTreatmentExecOperationContext(execId, new MoOperationErrorCallbackDialog(this));
            getExecMos(treatmentExecMos, infos, context);
            return;
        }
        List<Integer> tmp = new ArrayList<>();
        for (ObjectType objectType : objectTypes) {
            Integer entityType = TEntityTypeType.getEntityTypeFromObjectType (objectType);
            if (entityType != null) {
                tmp.add(entityType);
            }
        }
        Integer[] entityTypes = tmp.toArray(new Integer[tmp.size()]);
        final LastTreatmentExecOperationContext context = new LastTreatmentExecOperationContext(treatmentDefIds, entityTypes, new MoOperationErrorCallbackDialog(this));
        getExecMos(treatmentExecMos, infos, context);
    }

    /**
     * Runs the operation, appends its MOs and execution infos, then sorts the whole execution list
     * by ascending ID. Every later loop over the list follows that order.
     */
    private void getExecMos(List<ManagedObject> treatmentExecMos, List<ExecInformation> infos, LastTreatmentExecOperationContext context) {
        moAccess.runOperation(context);
        final LastTreatmentExecOperationContext.Result result = context.getResult();
        treatmentExecMos.addAll(result.getMoList());
        infos.addAll(result.getExecInfos());
        treatmentExecMos.sort(new MoFieldComparator(TreatmentExecType.ID));
    }

    /**
     * Only executions whose entity type is configured get a follow-up. Because the list is sorted
     * by ID and put replaces existing keys, the highest ID wins per key. For example, execs 5 and
     * 9 on the same entity, type and definition leave only the follow-up for 9.
     */
    private Map<FollowUpKey, ManagedObject> createFollowUps(List<ManagedObject> treatmentExecMos) {
        Map<FollowUpKey, ManagedObject> followUpMos = new HashMap<>();
        for (final ManagedObject treatmentExecMo : treatmentExecMos) {
            Integer entityTypeId = treatmentExecMo.get(TreatmentExecType.ENTITY_TYPE_ID);
            if (isAuthorized(entityTypeId)) {
                FollowUpKey key = new FollowUpKey(treatmentExecMo.get(TreatmentExecType.EXEC_ENTITY_ID),
                    entityTypeId, treatmentExecMo.get(TreatmentExecType.TREATMENT_DEF_ID));
                followUpMos.put(key, createFollowUpMo(treatmentExecMo));
            }
        }
        return followUpMos;
    }

    /**
     * Call only after loadData. createRootAssociations links the root to each definition. The
     * associations pass only definitions in treatmentDefIds, categories hang under definitions by
     * TREATMENT_DEF_ID, and follow-ups hang under categories by FOLLOW_UP_CATEGORY_ID. One sorter
     * serves all four levels.
     */
    JMoTreePanel createMoTree() {
        ManagedObject rootMo = createRootAssociations();
        HierarchyManagerBuilder.Sorter sorter = DefaultSorter.init(moSet, moAccess.getDescriptionHandler());
        hierarchyManager = HierarchyManagerBuilder.init(moSet)
            .declare(TreatmentDefinitionType.ID, FollowUpCategoryType.TREATMENT_DEF_ID)
            .declare(FollowUpCategoryType.ID, FollowUpType.FOLLOW_UP_CATEGORY_ID)
            .declare(HierarchyRootType.ID, TreatmentDefinitionType.ID,
                HierarchyAssocType.ROOT_ID, HierarchyAssocType.ASSOCIATION_ID,
                MoFilter.ALL, new SourceTreatmentMoFilter(treatmentDefIds))
            .registerSorter(HierarchyRootType.INSTANCE, sorter)
            .registerSorter(TreatmentDefinitionType.INSTANCE, sorter)
            .registerSorter(FollowUpCategoryType.INSTANCE, sorter)
            .registerSorter(FollowUpType.INSTANCE, sorter)
            .get(rootMo);
        // The tree model wraps the hierarchy, and each of the three node types gets its own
        // renderer.
        defaultMoTreeModel = new DefaultMoTreeModel(hierarchyManager);
        JMoTreeBuilder jMoTreeBuilder = JMoTreeBuilder.init(defaultMoTreeModel, moSet, selectionHandler, moAccess.getDescriptionHandler(), false)
            .useObjectTypeRenderer(TreatmentDefinitionType.INSTANCE, createTreatmentDefRenderer())
            .useObjectTypeRenderer(FollowUpCategoryType.INSTANCE, createFollowUpCategoryRenderer())
            .useObjectTypeRenderer(FollowUpType.INSTANCE, createFollowUpRenderer());
        JMoTreePanel treePanel = jMoTreeBuilder.getTreePanel();
        treePanel.setName("treePanel");
        moTree = treePanel.getTree();
        // With the root hidden, definitions appear as top-level nodes. The full refresh precedes
        // expandAll so every node is shown open, and search covers follow-up nodes only.
        moTree.setRootVisible(false);
        defaultMoTreeModel.allTreeChanged();
        treePanel.expandAll();
        treePanel.addSearchAction(moTree, hierarchyManager, moSet, new ObjectType[] {FollowUpType.INSTANCE});
        return treePanel;
    }

    /**
     * Categories use a fixed folder icon.
     */
    private JMoTreeBuilder.ItemRenderer createFollowUpCategoryRenderer() {
        return renderer(CATEGORY_ICON);
    }

    /**
     * Creates one root named "root" with id 1 and one association per treatment definition MO
     * currently in moSet. Both types are reset, so each call replaces the previous root and
     * associations.
     */
    private ManagedObject createRootAssociations() {
        ManagedObject rootMo = HierarchyRootType.createRoot("root", 1);
        moSet.reset(new ObjectType[] {HierarchyRootType.INSTANCE}, Collections.singletonList(rootMo));
        List<ManagedObject> treatmentDefMos = moSet.getAll(TreatmentDefinitionType.INSTANCE);


        List<ManagedObject> moToAdd = new ArrayList<>();

        for (ManagedObject treatmentDefMo : treatmentDefMos) {
            Integer treatmentDefId = treatmentDefMo.get(TreatmentDefinitionType.ID);

            ManagedObject associationMo = HierarchyAssocType.createAssociation(treatmentDefId, rootMo);
            moToAdd.add(associationMo);
        }
        moSet.reset(new ObjectType[] {HierarchyAssocType.ASSOCIATION_TYPE}, moToAdd);
        return rootMo;
    }

    /**
     * The icon reflects the execution's status, with error taking precedence over warning and
     * warning over success. An execution that has both errors and warnings shows the error icon.
     * Text is white when the node is selected and black otherwise.
     */
    private JMoTreeBuilder.ItemRenderer createFollowUpRenderer() {
        return new JMoTreeBuilder.ItemRenderer() {
            @Override
            public ImageIcon getIcon(ManagedObject followUpMo, boolean isSelected, boolean expanded, boolean leaf) {
                Long currentExecId = followUpMo.get(FollowUpType.EXEC_ID);
                if (followUpResultsPanelManager.hasError(currentExecId)) {
                    return ERROR_ICON;
                }
                if (followUpResultsPanelManager.hasWarning(currentExecId)) {
                    return WARNING_ICON;
                }
                return SUCCESS_ICON;
            }

            @Override
            public Font getFont(Font defaultFont, ManagedObject mo, boolean isSelected, boolean expanded, boolean leaf) {
                return null;
            }

            @Override
            public Color getTextColor(ManagedObject mo, boolean isSelected, boolean expanded, boolean leaf) {
                if (isSelected) {
                    return Color.WHITE;
                } else {
                    return Color.BLACK;
                }
            }
        };
    }

    /**
     * Overridable. The default builds a new set holding the id of the standard error message type,
     * and it is called once per execution in getAllResultMos.
     */
    protected Set<Integer> getErrorMessageIds() {
        return new HashSet<>(Collections.singletonList(TMsgType.MO_MESSAGE_ERROR.get(TMsgType.ID)));
    }

    /**
     * Builds a new set holding only the id of the standard warning message type.
     */
    private Set<Integer> getWarningMessageIds() {
        return new HashSet<>(Collections.singletonList(TMsgType.MO_MESSAGE_WARN.get(TMsgType.ID)));
    }

    /**
     * Definition nodes use a fixed icon.
     */
    private JMoTreeBuilder.ItemRenderer createTreatmentDefRenderer() {
        return renderer(TREATMENT_DEF_ICON);
    }

    /**
     * Shared renderer whose icon never depends on node state. It uses the same selected-white,
     * otherwise-black text rule as the follow-up renderer.
     */
    private static JMoTreeBuilder.ItemRenderer renderer(final ImageIcon icon) {
        return new JMoTreeBuilder.ItemRenderer() {
            @Override
            public ImageIcon getIcon(ManagedObject treatmentDefMo, boolean isSelected, boolean expanded, boolean leaf) {
                return icon;
            }

            @Override
            public Font getFont(Font defaultFont, ManagedObject mo, boolean isSelected, boolean expanded, boolean leaf) {
                return null;
            }

            @Override
            public Color getTextColor(ManagedObject mo, boolean isSelected, boolean expanded, boolean leaf) {
                if (isSelected) {
                    return Color.WHITE;
                } else {
                    return Color.BLACK;
                }
            }
        };
    }

    /**
     * Returns false when the entity type is null or maps to no object type, since no configured
     * type equals null.
     */
    private boolean isAuthorized(Integer entityTypeId) {
        if (entityTypeId == null) {
            return false;
        }
        ObjectType searchedObjectType = TEntityTypeType.getObjectTypeFromEntityType(entityTypeId);
        for (ObjectType objectType : objectTypes) {
            if (objectType.equals(searchedObjectType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The strategy's list receives appended entries, so both strategies return a new ArrayList.
     */
    protected MoQuery[] getMoObjectTypesQueries(List<ManagedObject> treatmentExecMos) {
        List<MoQuery> queries = entitiesQueriesStrategy.getMoObjectTypesQueries(treatmentExecMos);
        queries.addAll(getAdditionalQueries());
        return queries.toArray(new MoQuery[queries.size()]);
    }

    /**
     * Adds one query per additional type, each limited to ids greater than 0.
     */
    private List<MoQuery> getAdditionalQueries() {
        List<MoQuery> queries = new ArrayList<>();
        for (ObjectType currentObjectType : additionalObjectTypes) {
            addQuery(queries, currentObjectType);
        }
        return queries;
    }

    /**
     * The strictly-greater-than-0 constraint on the id field excludes ids of 0 and below.
     */
    private void addQuery(List<MoQuery> queries, ObjectType currentObjectType) {
        Field keyField = currentObjectType.getIdField();
        final Constraint constraint = Constraints.strictlyGreaterThan(new ValueOperand(0, keyField));
        addQuery(queries, currentObjectType, constraint);
    }

    /**
     * The query is added to the list before its columns are chosen, and later select calls change
     * that same object. A type with a naming field selects only that field, otherwise all fields
     * are selected. Currencies also select the ISO code and the valuation point.
     */
    private void addQuery(List<MoQuery> queries, ObjectType currentObjectType, Constraint constraint) {
        MoQuery moQuery = moAccess.startQuery(currentObjectType, constraint);
        queries.add(moQuery);
        StringField namingField = TypeStringifiers.getNamingField(currentObjectType);
        if (namingField != null) {
            moQuery.select(namingField);
        } else {
            moQuery.selectAll();
        }
        if (TCurrencyType.INSTANCE.equals(currentObjectType)) {
            moQuery.select(TCurrencyType.CURRENCY_ISO_CODE);
            moQuery.select(TCurrencyType.VALUATION_POINT_ID);
        }
    }

    /**
     * For each execution, registers its results with the current error and warning message id
     * sets, then hands every execution info to the manager.
     */
    private void getAllResultMos(List<ManagedObject> treatmentExecMos, List<ExecInformation> execInformations) {
        for (ManagedObject execMo : treatmentExecMos) {
            followUpResultsPanelManager.addResults(getErrorMessageIds(), getWarningMessageIds(), execMo.get(TreatmentExecType.ID));
        }
        for (ExecInformation info : execInformations) {
            followUpResultsPanelManager.addTreatmentInfo(info);
        }
    }

    /**
     * The follow-up's ID and EXEC_ID are both the execution id, which is what lets
     * selectTreatmentExec find a follow-up by execution id. The category is found by entity type
     * and definition.
     */
    private ManagedObject createFollowUpMo(ManagedObject treatmentExecMo) {
        Long treatmentExecId = treatmentExecMo.get(TreatmentExecType.ID);
        Integer entityTypeId = treatmentExecMo.get(TreatmentExecType.ENTITY_TYPE_ID);
        ManagedObject followUpCategoryMo = getFollowUpCategoryMo(entityTypeId,
                treatmentExecMo.get(TreatmentExecType.TREATMENT_DEF_ID));
        Integer entityId = treatmentExecMo.get(TreatmentExecType.EXEC_ENTITY_ID);
        return ManagedObjectBuilder.init(FollowUpType.INSTANCE)
            .set(FollowUpType.ID, treatmentExecId)
            .set(FollowUpType.ENTITY_ID, entityId)
            .set(FollowUpType.ENTITY_TYPE_ID, entityTypeId)
            .set(FollowUpType.EXEC_ID, treatmentExecId)
            .set(FollowUpType.NAME, getFollowUpName(entityTypeId, entityId))
            .set(FollowUpType.FOLLOW_UP_CATEGORY_ID, followUpCategoryMo.get(FollowUpCategoryType.ID))
            .getMo();
    }

    /**
     * Returns an empty name when the entity type maps to no object type. A found entity is named
     * by its type's stringifier. A missing entity gets a localized label only for four special
     * "all" ids (indices, workflow processes, instruments, calendars), and an empty name
     * otherwise.
     */
    private String getFollowUpName(int entityTypeId, int entityId) {
        ObjectType objectType = TEntityTypeType.getObjectTypeFromEntityType(entityTypeId);
        if (objectType == null) {
            return "";
        }
        ManagedObject entityMo = moSet.findMo(KeyBuilder.createSingle(objectType, entityId));
        if (entityMo == null) {
            if (TEntityTypeType.INDEX == entityTypeId && CompositeIndexType.ALL_INDICES_ID_5.intValue() == entityId) {
                return ATRResource.getString("AllIndexes");
            }
            if (TEntityTypeType.WORKFLOW_PROCESS == entityTypeId && WFProcessType.ALL_WORKFLOW_PROCESS.intValue() == entityId) {
                return ATRResource.getString("AllProcess");
            }
            if (TEntityTypeType.INSTRUMENT == entityTypeId && InstrumentType.ALL_INSTRUMENTS_ID.intValue() == entityId) {
                return ATRResource.getString("batch.BatchUtils.AllInstruments");
            }
            if (TEntityTypeType.CALENDAR == entityTypeId && CalendarGenerationTreatmentType.ALL_CALENDARS_ID == entityId) {
                return ATRResource.getString("batch.BatchUtils.AllCalendars");
            }
            return "";
        }
        return TypeStringifiers.getStringifier(objectType).toString(entityMo, moSet);
    }

    /**
     * Returns the category whose key equals the given entity type and definition pair, or null
     * when no such category was created.
     */
    private ManagedObject getFollowUpCategoryMo(Integer entityTypeId, Integer treatmentDefId) {
        FollowUpCategoryKey followUpCategoryKey = new FollowUpCategoryKey(entityTypeId, treatmentDefId);
        for (FollowUpCategoryKey candidateKey : followUpCategoryMosByKey.keySet()) {
            if (followUpCategoryKey.equals(candidateKey)) {
                return followUpCategoryMosByKey.get(candidateKey);
            }
        }
        return null;
    }

    /**
     * The first pass creates one category per definition and configured entity type, so those
     * nodes exist even without executions. The second pass adds pairs seen only in executions,
     * including a null entity type. Ids come from a fresh IdProvider in creation order. For
     * example, definition 7 with types 1 and 2 gives 0 and 1, and an exec of type 3 adds 2.
     */
    private void createFollowUpCategoryMos(List<ManagedObject> treatmentExecMos) {
        followUpCategoryMosByKey = new HashMap<>();
        IdProvider idProvider = new IdProvider();
        for (Integer currentTreatmentDefId : treatmentDefIds) {
            for (ObjectType currentObjectType : objectTypes) {
                Integer entityTypeId = TEntityTypeType.getEntityTypeFromObjectType(currentObjectType);
                if (entityTypeId != null) {
                    addToFollowUpCategoryMos(idProvider, currentObjectType, currentTreatmentDefId, entityTypeId);
                }
            }
        }
        for (ManagedObject treatmentExecMo : treatmentExecMos) {
            Integer treatmentDefId = treatmentExecMo.get(TreatmentExecType.TREATMENT_DEF_ID);
            Integer entityTypeId = treatmentExecMo.get(TreatmentExecType.ENTITY_TYPE_ID);
            // The object type comes from the exec's entity type, falling back to the first
            // configured type when none maps. It only feeds the category name, and only when
            // this key was not already created in the loop above.
            ObjectType currentObjectType = entityTypeId == null ? null : TEntityTypeType.getObjectTypeFromEntityType(entityTypeId);
            if (currentObjectType == null) {
                currentObjectType = visitor.getObjectTypes()[0];
            }
            addToFollowUpCategoryMos(idProvider, currentObjectType, treatmentDefId, entityTypeId);
        }
    }

    /**
     * The first pair to arrive keeps its category. A duplicate returns before nextId runs, so it
     * uses no id.
     */
    private void addToFollowUpCategoryMos(IdProvider idProvider, ObjectType currentObjectType, Integer treatmentDefId, Integer entityTypeId) {
        FollowUpCategoryKey followUpCategoryKey = new FollowUpCategoryKey(entityTypeId, treatmentDefId);
        if (followUpCategoryMosByKey.containsKey(followUpCategoryKey)) {
            return;
        }
        ManagedObject followUpCategoryMo = createFollowUpCategoryMo(currentObjectType, treatmentDefId, idProvider.nextId(), entityTypeId);
        followUpCategoryMosByKey.put(followUpCategoryKey, followUpCategoryMo);
    }

    /**
     * The name is the object type's display name from the description handler, and the key is
     * built from categoryId.
     */
    private ManagedObject createFollowUpCategoryMo(ObjectType objectType, Integer treatmentDefId, int categoryId, Integer entityTypeId) {
        String name = descriptionHandler.getName(objectType);
        return ManagedObjectBuilder.init(FollowUpCategoryType.INSTANCE, KeyBuilder.createSingle(FollowUpCategoryType.INSTANCE, categoryId))
            .set(FollowUpCategoryType.NAME, name)
            .set(FollowUpCategoryType.TREATMENT_DEF_ID, treatmentDefId)
            .set(FollowUpCategoryType.ENTITY_TYPE_ID, entityTypeId)
            .getMo();
    }

    /**
     * A null id is ignored. When no follow-up has this execution id, for example a father removed
     * by the filter, the first execution in moSet whose father id matches supplies the follow-up.
     * Selecting 10, whose child is 11, therefore selects follow-up 11.
     */
    @Override
    public void selectTreatmentExec(final Long execId) {
        if (execId == null) {
            return;
        }
        ManagedObject followUpMo = moSet.findMo(KeyBuilder.createSingle(FollowUpType.INSTANCE, execId));
        if(followUpMo == null){
            final List<ManagedObject> childrenMos = moSet.getAll(TreatmentExecType.INSTANCE, execMo -> {
                if(execMo == null) {
                    return false;
                }
                final Long execFatherId = execMo.get(TreatmentExecType.EXEC_FATHER_ID);
                return execFatherId != null && execFatherId.equals(execId);
            });
            if(!childrenMos.isEmpty()){
                Long childExecId = childrenMos.get(0).get(TreatmentExecType.ID);
                followUpMo = moSet.findMo(KeyBuilder.createSingle(FollowUpType.INSTANCE, childExecId));
            }
        }
        // Runs before the null check, so a miss still clears the result pages and the loaded
        // results.
        loadResultPagesForSelectedExecId(followUpMo);
        if (followUpMo == null) {
            return;
        }
        // Expands the parent and then selects the node. When no Swing path maps to the node, the
        // selection is left unchanged.
        HierarchyManager.TreePath parentPath = hierarchyManager.findPath(followUpMo.getKey());
        TreePath path = defaultMoTreeModel.getSwingPath(parentPath);
        if (path != null) {
            moTree.expandPath(path.getParentPath());
            moTree.setSelectionPath(path);
        }
        revalidate();
    }

    /**
     * Always clears the manager first. A null follow-up leaves moSet with no result rows.
     * Otherwise the execution's results are queried, sorted by ID, reset into moSet, passed one by
     * one to the manager, and then the manager's bottom panel is emptied.
     */
    void loadResultPagesForSelectedExecId(ManagedObject followUpMo) {
        followUpResultsPanelManager.clear();
        if (followUpMo == null) {
            moSet.reset(new ObjectType[] {TreatmentResultType.INSTANCE}, Collections.<ManagedObject>emptyList());
        } else {
            MoQuery moQuery =
                moAccess.startQuery(TreatmentResultType.INSTANCE, Constraints.equal(TreatmentResultType.EXEC_ID, followUpMo.get(FollowUpType.EXEC_ID)))
                    .select(TreatmentResultType.EXEC_ID).select(TreatmentResultType.TREAT_START_DATE)
                    .select(TreatmentResultType.TREAT_END_DATE).select(TreatmentResultType.MSG_KEY).select(TreatmentResultType.MESSAGE_ID);
            List<ManagedObject> resultMos = moAccess.runQueries(new MoQuery[] {moQuery});
            resultMos.sort(new MoFieldComparator(TreatmentResultType.ID));
            moSet.reset(new ObjectType[] {TreatmentResultType.INSTANCE}, resultMos);
            for (ManagedObject resultMo : resultMos) {
                followUpResultsPanelManager.addTreatmentResult(resultMo.get(TreatmentResultType.EXEC_ID), resultMo);
            }
            followUpResultsPanelManager.removeAllFromBottomPanel();
        }
    }

    /**
     * Null until createMoTree has run.
     */
    public HierarchyManager getHierarchyManager() {
        return hierarchyManager;
    }

    /**
     * Both fields go through Objects.hashCode, so a category with a null entity type can serve as
     * a key. Definition 7 with entity type 2 hashes to 29*7+2 = 205.
     */
    private static class FollowUpCategoryKey {
        private final Integer treatmentDefId;
        private final Integer entityTypeId;

        private FollowUpCategoryKey(Integer entityTypeId, Integer treatmentDefId) {
            this.entityTypeId = entityTypeId;
            this.treatmentDefId = treatmentDefId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            FollowUpCategoryKey that = (FollowUpCategoryKey) o;

            // Either field may be null, and null values are compared as equal.
            if (!Objects.equals(entityTypeId, that.entityTypeId)) return false;
            return Objects.equals(treatmentDefId, that.treatmentDefId);
        }

        @Override
        public int hashCode() {
            int result = Objects.hashCode(treatmentDefId);
            result = 29 * result + Objects.hashCode(entityTypeId);
            return result;
        }
    }

    /**
     * equals and hashCode call methods on all three fields directly, so all three must be
     * non-null. Entity 4, type 2 and definition 7 hash to (29*4+2)*29+7 = 3429.
     */
    private static class FollowUpKey {
        private final Integer entityId;
        private final Integer entityTypeId;
        private final Integer treatmentDefId;

        private FollowUpKey(Integer entityId, Integer entityTypeId, Integer treatmentDefId) {
            this.entityId = entityId;
            this.entityTypeId = entityTypeId;
            this.treatmentDefId = treatmentDefId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            FollowUpKey key = (FollowUpKey) o;

            if (!entityId.equals(key.entityId)) return false;
            if (!entityTypeId.equals(key.entityTypeId)) return false;
            return treatmentDefId.equals(key.treatmentDefId);
        }

        @Override
        public int hashCode() {
            int result = entityId.hashCode();
            result = 29 * result + entityTypeId.hashCode();
            result = 29 * result + treatmentDefId.hashCode();
            return result;
        }
    }

    /**
     * Accepts a definition MO only when its ID equals an element of treatmentDefIds. A null MO is
     * rejected, and each element is dereferenced, so the array must not contain nulls.
     */
    private static class SourceTreatmentMoFilter implements MoFilter {
        private final Integer[] treatmentDefIds;

        private SourceTreatmentMoFilter(Integer[] treatmentDefIds) {
            this.treatmentDefIds = treatmentDefIds;
        }

        @Override
        public boolean accept(ManagedObject treatmentMo) {
            if (treatmentMo == null) {
                return false;
            }
            Integer id = treatmentMo.get(TreatmentDefinitionType.ID);
            for (Integer treatmentDefId : treatmentDefIds) {
                if (treatmentDefId.equals(id)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Each of these tests fetches a list of definition ids and checks whether treatmentDefId is
     * among them. A null id simply fails to match.
     */
    static boolean isCheckPtfControl(Integer treatmentDefId) {
        Integer[] portfolioCheckDefIds = TreatmentDefinitionType.getPortfolioCheckDefIds(BrabetorTreatmentsTypeRepository.get());
        return Arrays.asList(portfolioCheckDefIds).contains(treatmentDefId);
    }

    /**
     * Unlike the other tests, this list is fetched without passing the treatments repository.
     */
    static boolean isTotalReturnStatisticsAndKIID(Integer treatmentDefId) {
        Integer[] portfolioCheckDefIds = TreatmentDefinitionType.getTotalReturnTreatmendDefs();
        return Arrays.asList(portfolioCheckDefIds).contains(treatmentDefId);
    }

    static boolean isClassificationPtfControl(Integer treatmentDefId) {
        Integer[] classifCheckDefIds = TreatmentDefinitionType.getClassificationCheckDefIds(BrabetorTreatmentsTypeRepository.get());
        return Arrays.asList(classifCheckDefIds).contains(treatmentDefId);
    }

    static boolean isCheckIndexControl(Integer treatmentDefId) {
        Integer[] indexCheckDefIds = TreatmentDefinitionType.getIndexCheckDefIds(BrabetorTreatmentsTypeRepository.get());
        return Arrays.asList(indexCheckDefIds).contains(treatmentDefId);
    }

    static boolean isCheckBenchmarkControl(Integer treatmentDefId) {
        Integer[] benchmarkCheckDefIds = TreatmentDefinitionType.getBenchmarkCheckDefIds(BrabetorTreatmentsTypeRepository.get());
        return Arrays.asList(benchmarkCheckDefIds).contains(treatmentDefId);
    }

    static boolean isCheckGipsControl(Integer treatmentDefId) {
        Integer[] portfolioCheckDefIds = TreatmentDefinitionType.getGipsCheckDefIds(BrabetorTreatmentsTypeRepository.get());
        return Arrays.asList(portfolioCheckDefIds).contains(treatmentDefId);
    }

    /**
     * Starts at 0 and post-increments, returning 0, 1, 2 and so on. A new instance per
     * createFollowUpCategoryMos call restarts category ids at 0 on each load.
     */
    private static class IdProvider {
        private int id = 0;

        int nextId() {
            return id++;
        }
    }

    /**
     * Returns the entity queries for the given executions in a list that callers append to.
     */
    public interface EntitiesQueriesStrategy {
        List<MoQuery> getMoObjectTypesQueries(List<ManagedObject> treatmentExecMos);
    }

    /**
     * Groups entity ids by entity type across the executions and issues one IN query per type. For
     * example, execs (type 1, id 4), (type 1, id 5) and (type 2, id 9) yield two queries: type 1
     * in [4, 5] and type 2 in [9].
     */
    private class RestrictiveQueriesStrategy implements EntitiesQueriesStrategy {

        @Override
        public List<MoQuery> getMoObjectTypesQueries(List<ManagedObject> treatmentExecMos) {
            MultiValuesHashMap<Integer, Integer> treatmentExecEntities = new MultiValuesHashMap<>();
            for (ManagedObject treatmentExecMo : treatmentExecMos) {
                treatmentExecEntities.add(treatmentExecMo.get(TreatmentExecType.ENTITY_TYPE_ID),
                    treatmentExecMo.get(TreatmentExecType.EXEC_ENTITY_ID));
            }
            List<MoQuery> queries = new ArrayList<>();
            for (Map.Entry<Integer, List<Integer>> treatmentExecEntity : treatmentExecEntities.entries()) {
                ObjectType objectType = TEntityTypeType.getObjectTypeFromEntityType(treatmentExecEntity.getKey());
                final Constraint constraint = Constraints.in(TEntityTypeType.getEntityIdField(objectType), treatmentExecEntity.getValue());
                addQuery(queries, objectType, constraint);
            }
            return queries;
        }
    }

    /**
     * Ignores the executions and queries every configured object type for all rows with id greater
     * than 0.
     */
    private class BulkQueriesStrategy implements EntitiesQueriesStrategy {

        @Override
        public List<MoQuery> getMoObjectTypesQueries(List<ManagedObject> treatmentExecMos) {
            List<MoQuery> queries = new ArrayList<>();
            for (ObjectType currentObjectType : objectTypes) {
                addQuery(queries, currentObjectType);
            }
            return queries;
        }
    }
}
