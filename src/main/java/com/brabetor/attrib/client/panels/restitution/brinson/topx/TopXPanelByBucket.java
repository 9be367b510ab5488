/*
 * Lists best and worst attribution results per classification bucket, where a bucket is a labelled
 * level of the result hierarchy rather than a single instrument. The constructor walks the
 * hierarchy once and creates one virtual bucket object for each distinct level and label pair. It
 * indexes the result objects under "level - label" keys and fills the level combo box. The
 * include/exclude list then shows the buckets of the chosen level, and getResultMos turns the
 * chosen level and selection into result rows, keeping only group-level results.
 */
package com.brabetor.attrib.client.panels.restitution.brinson.topx;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.IsNotNullFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.core.util.ids.IdCreator;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.results.AttrResult;
import com.brabetor.metamodel.results.SegmentableResultHierarchy;
import com.brabetor.metamodel.segmentation.UdGroupType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.SwingConstants;

class TopXPanelByBucket extends RestitutionTopXPanel {

    /**
     * Joins a bucket level and its label into the index key, for example level 2 and "Europe" give
     * "2 - Europe".
     */
    private static final String SEPARATOR = " - ";
    /**
     * Index from "level - label" keys to every result object under that bucket, filled once by
     * populateClassificationLevels and read by getResultMos.
     */
    private final MultiValuesHashMap<String, ManagedObject> resultsByBucketLabel = new MultiValuesHashMap<String, ManagedObject>();
    private final HierarchyManager hierarchyManager;
    private final SegmentableResultHierarchy equityHierarchyFunctor;
    /**
     * Level whose buckets are offered for include/exclude; the combo box listener keeps it in step
     * with the selected item.
     */
    private Integer classificationLevel = 1;
    /**
     * Has no initializer, so a value assigned while the superclass constructor runs is kept after
     * the field initializers run.
     */
    private JComboBox classificationLevelComboBox;

    TopXPanelByBucket(Integer portfId, AttrResult attrResult, Constraint resultConstraint, ManagedObject rootResult,
                      HierarchyManager hierarchyManager, SegmentableResultHierarchy equityHierarchyFunctor,
                      boolean simulation, MoPanelContext moPanelContext) {
        super(portfId, attrResult, resultConstraint, rootResult, MoFilter.ALL, simulation, moPanelContext);
        this.hierarchyManager = hierarchyManager;
        this.equityHierarchyFunctor = equityHierarchyFunctor;
        // Relies on classificationLevelComboBox being set already, and only
        // createClassificationLevelComboBox sets it; in this constructor only the super call comes
        // before this line.
        populateClassificationLevels();
    }

    @Override
    public Field getFieldToIncludeExcludeOn() {
        // Include/exclude works on the virtual bucket objects built in
        // populateClassificationLevels, not on the result objects themselves.
        return ResultVirtualBucketType.ID;
    }

    @Override
    void addSpecificCriteria(GUIGridPanelBuilder guiGridPanelBuilder, CriteriaProviderBuilder criteriaProviderBuilder) {
        guiGridPanelBuilder.add(ATRResource.getString("topx.classificationLevel"),
                                    createClassificationLevelComboBox(criteriaProviderBuilder));
    }

    @Override
    public JMoTable createResultTable(MoFieldFilter moFieldFilter) {
        MoSelectionHandler bestWorstSelectionHandler = new MoSelectionHandler();
        JMoTableBuilder tableBuilder =
                JMoTableBuilder.init(BestWorstResultByBucketType.INSTANCE, moSet, bestWorstSelectionHandler,
                                     descriptionHandler, MoStatusProvider.NULL, false)
                               .addColumn(BestWorstResultByBucketType.ORDER);
        // The portfolio column is needed only when several portfolios are aggregated, since rows
        // of one portfolio would all show the same id.
        if (isAggregatedPtf) {
            tableBuilder.addColumn(BestWorstResultByBucketType.PORTF_ID);
        }
        JMoTable table =
                tableBuilder.addColumn(BestWorstResultByBucketType.BUCKET_PATH)
                            .addColumn(BestWorstResultByBucketType.BUCKET_CODE)
                            .addColumn(descriptionHandler.getName(BestWorstResultByBucketType.PTF_VALUE),
                                       new PtfBmkValueMoStringifier(resultValueCriteriaProvider,
                                                                    BestWorstResultByBucketType.PTF_VALUE, attrResult,
                                                                    precisionFromPropertiesManager))
                            .setCurrentColumnAlign(SwingConstants.RIGHT)
                            .addColumn(descriptionHandler.getName(BestWorstResultByBucketType.BMK_VALUE),
                                       new PtfBmkValueMoStringifier(resultValueCriteriaProvider,
                                                                    BestWorstResultByBucketType.BMK_VALUE, attrResult,
                                                                    precisionFromPropertiesManager))
                            .setCurrentColumnAlign(SwingConstants.RIGHT).setFilter(moFieldFilter).getTable();
        // Pins the first column, the order number, to a width of 45.
        TableUtils.fixSizeColumn(table, 0, 45);
        return table;
    }

    @Override
    public boolean acceptMoToIncludeExclude(ManagedObject virtualBucketMo) {
        // Hides buckets of other levels from the include/exclude list, so switching the combo box
        // from level 1 to 2 shows only level 2 buckets.
        return IntegerUtils.equals(virtualBucketMo.get(ResultVirtualBucketType.LEVEL), classificationLevel);
    }

    @Override
    public List<ManagedObject> getResultMos(CriteriaProvider criteriaProvider) {
        DoubleField field = criteriaProvider.getField();
        // The non-null check on the ranking field is added only when the group result type carries
        // that field; otherwise every row passes this part of the filter.
        MoFilter notNullFilter = MoFilter.ALL;
        ObjectType resultObjectType = attrResult.getUserDefinedGroupField().getObjectType();
        if (resultObjectType.hasField(field.getName())) {
            notNullFilter = new IsNotNullFilter(field);
        }
        MoFilter inSelectedFilter = MoFilter.ALL;
        List<ManagedObject> resultsAtSelectedLevel = new ArrayList<ManagedObject>();
        // With exclude-all, resultsAtSelectedLevel stays empty and the NONE filter also rejects
        // everything, so the result is an empty list.
        if (criteriaProvider.isExcludeAll()) {
            inSelectedFilter = MoFilter.NONE;
        } else {
            int bucketLevel = criteriaProvider.getClassificationLevel();
            if (criteriaProvider.isIncludeAll()) {
                Set<String> labelsByLevel = resultsByBucketLabel.keySet();
                for (String label : labelsByLevel) {
                    // The prefix is matched from the start of the key, so for level 2 the key "12
                    // - Europe" does not match "2 - ".
                    if (label.startsWith(bucketLevel + SEPARATOR)) {
                        resultsAtSelectedLevel.addAll(resultsByBucketLabel.get(label));
                    }
                }
            } else {
                List<ManagedObject> selectedMos = criteriaProvider.getSelectedMos();
                // Each selected virtual bucket is mapped back to its results by rebuilding its key
                // from the current level and its label.
                for (ManagedObject selectedManagedObject : selectedMos) {
                    resultsAtSelectedLevel.addAll(resultsByBucketLabel.get(bucketLevel + SEPARATOR +
                                                                           selectedManagedObject.get(ResultVirtualBucketType.BUCKET_LABEL)));
                }
            }
        }

        // Keeps only rows without an instrument and with a user-defined group, so each row stands
        // for a group and not a single position.
        AndFilter filter = new AndFilter(new IsNullFilter(attrResult.getInstrumentField()),
                                         new IsNotNullFilter(attrResult.getUserDefinedGroupField()), notNullFilter,
                                         inSelectedFilter);

        return MoUtils.filter(resultsAtSelectedLevel, filter);
    }

    @Override
    public MoStringifier getEntityNameStringifier(boolean withPath) {
        // With withPath false only the node's own group name is produced; with true the names of
        // its ancestors are joined in front of it.
        return new PathStringifier(attrResult, hierarchyManager, new GroupStringifier(UdGroupType.EXT_NAME, attrResult),
                                   descriptionHandler, equityHierarchyFunctor, withPath);
    }

    @Override
    public MoStringifier getEntityCodeStringifier() {
        return new GroupStringifier(UdGroupType.EXT_CODE, attrResult);
    }

    @Override
    public StringField getEntityNameField() {
        return BestWorstResultByBucketType.BUCKET_PATH;
    }

    @Override
    public StringField getEntityCodeField() {
        return BestWorstResultByBucketType.BUCKET_CODE;
    }

    @Override
    public LinkField getEntityIdField() {
        return BestWorstResultByBucketType.BUCKET_ID;
    }

    @Override
    public ObjectType getObjectType() {
        return BestWorstResultByBucketType.INSTANCE;
    }

    @Override
    public IntegerField getOrderField() {
        return BestWorstResultByBucketType.ORDER;
    }

    @Override
    public BooleanField getIsBestField() {
        return BestWorstResultByBucketType.IS_BEST;
    }

    @Override
    public LinkField getPortfolioField() {
        return BestWorstResultByBucketType.PORTF_ID;
    }

    @Override
    public DoubleField getPtfValueField() {
        return BestWorstResultByBucketType.PTF_VALUE;
    }

    @Override
    public DoubleField getBmkValueField() {
        return BestWorstResultByBucketType.BMK_VALUE;
    }

    @Override
    public BooleanField getIsHeadStockField() {
        // Bucket rows have no head-stock flag, so callers get null here.
        return null;
    }

    @Override
    public LinkField getResultEntityField() {
        return attrResult.getUserDefinedGroupField();
    }

    private JComboBox createClassificationLevelComboBox(CriteriaProviderBuilder criteriaProviderBuilder) {
        classificationLevelComboBox = new JComboBox();
        classificationLevelComboBox.setName("createclassificationLevelComboBox");
        // Hands the combo box to the criteria builder so the criteria provider can report the
        // chosen level.
        criteriaProviderBuilder.setClassificationLevelComboBox(classificationLevelComboBox);
        classificationLevelComboBox.addActionListener(e -> {
                classificationLevel = (Integer)classificationLevelComboBox.getSelectedItem();
                // Selections made at the previous level refer to buckets that are no longer
                // listed, so they are cleared.
                jMoSelectedElementList.reset();
        });
        return classificationLevelComboBox;
    }

    private void populateClassificationLevels() {
        final MoList virtualBucketMos = new MoList();
        final IdCreator idCreator = new IdCreator();
        final Set<String> bucketLabels = new HashSet<String>();
        final Set<Integer> classificationLevels = new HashSet<Integer>();
        hierarchyManager.process(new HierarchyManager.NodeVisitor() {

            public void enter(HierarchyManager.Node node) {
            } // not used by the algo

            public void process(HierarchyManager.Node node) {
                ManagedObject resultMo = node.getMo();
                // A node counts as a head stock only when the result has a head-stock field and
                // the node's value for it is TRUE.
                boolean isHeadStock =
                    attrResult.getIsHeadStockField()!=null && Boolean.TRUE.equals(resultMo.get(attrResult.getIsHeadStockField()));
                // Leaves and head-stock nodes are skipped, so buckets only come from grouping
                // nodes.
                if (!node.isLeaf() && !isHeadStock) {
                    int hierarchyLevel = node.getPath().getLevel();
                    // Excludes level 1 and the deepest level; with a depth of 4, nodes at levels 2
                    // and 3 become bucket levels 1 and 2.
                    if (hierarchyLevel > 1 && hierarchyLevel < hierarchyManager.getDepth()) {
                        int bucketLevel = hierarchyLevel - 1;
                        classificationLevels.add(bucketLevel);
                        // Uses the node's own name without ancestors, so two nodes with the same
                        // name at the same level share one bucket, for example "Financials" under
                        // two regions gives the single key "2 - Financials".
                        MoStringifier pathStringifier = getEntityNameStringifier(false);
                        String bucketLabel = pathStringifier.toString(resultMo, moSet);
                        String bucketLabelByLevel = bucketLevel + SEPARATOR + bucketLabel;
                        if (!bucketLabels.contains(bucketLabelByLevel)) {
                            ManagedObject virtualBucket =
                                ManagedObjectBuilder.init(ResultVirtualBucketType.INSTANCE)
                                    .set(ResultVirtualBucketType.ID, idCreator.nextId())
                                    .set(ResultVirtualBucketType.LEVEL, bucketLevel)
                                                    .set(ResultVirtualBucketType.BUCKET_LABEL, bucketLabel).getMo();
                            virtualBucketMos.add(virtualBucket);
                            bucketLabels.add(bucketLabelByLevel);
                        }
                        resultsByBucketLabel.add(bucketLabelByLevel, resultMo);
                    }
                }
            }

            public void leave(HierarchyManager.Node node) {
            } // not used by the algo
        });
        // Replaces the virtual bucket objects in the shared object set, which the include/exclude
        // list reads from.
        moSet.reset(ResultVirtualBucketType.INSTANCE, virtualBucketMos);
        for (Integer level : classificationLevels) {
            // Adding the first item to an empty JComboBox selects it and fires the action
            // listener, which sets classificationLevel and resets the selection list.
            classificationLevelComboBox.addItem(level);
        }
    }

    /**
     * Resolves a result's user-defined group link to its UdGroupType object and returns one string
     * field of it, such as its external name or code.
     */
    private static class GroupStringifier implements MoStringifier {

        private final StringField groupField;
        private final AttrResult attrResult;

        GroupStringifier(StringField groupField, AttrResult attrResult) {
            this.groupField = groupField;
            this.attrResult = attrResult;
        }

        @Override
        public String toString(ManagedObject resultMo, ReadOnlyMoSet moSet) {
            // Looks the group up by the single key of the group field's value; no check is made on
            // whether the lookup found an object.
            ManagedObject groupMo = moSet.findMo(KeyBuilder.createSingle(UdGroupType.INSTANCE,
                                                                         resultMo.get(attrResult.getUserDefinedGroupField())));
            return groupMo.get(groupField);
        }
    }

    private static class PathStringifier implements MoStringifier {

        /**
         * Separates group names in a path; it hides the outer class's " - " key separator inside
         * this class.
         */
        private static final String SEPARATOR = " > ";
        private final AttrResult attrResult;
        private final HierarchyManager hierarchyManager;
        private final MoStringifier groupStringifier;
        private final MoDescriptionHandler descriptionHandler;
        private final SegmentableResultHierarchy equityHierarchyFunctor;
        private final boolean withPath;

        PathStringifier(AttrResult attrResult, HierarchyManager hierarchyManager, MoStringifier groupStringifier,
                        MoDescriptionHandler descriptionHandler,
                        SegmentableResultHierarchy equityHierarchyFunctor, boolean withPath) {
            this.attrResult = attrResult;
            this.hierarchyManager = hierarchyManager;
            this.groupStringifier = groupStringifier;
            this.descriptionHandler = descriptionHandler;
            this.equityHierarchyFunctor = equityHierarchyFunctor;
            this.withPath = withPath;
        }

        @Override
        public String toString(ManagedObject resultMo, ReadOnlyMoSet moSet) {
            // Starts from the result's own node and, when withPath is set, walks up through parent
            // paths until none is left.
            HierarchyManager.TreePath treePath = hierarchyManager.findPath(resultMo.getKey());
            StringBuilder path = new StringBuilder();
            while (treePath != null) {
                ManagedObject mo = treePath.getLastPathComponent().getMo();
                // Nodes at level 1 add no name, so a path never begins with the top node.
                if (treePath.getLevel() > 1) {
                    MoStringifier groupNameStringifier = createGroupNameStringifier(mo);
                    path.insert(0, groupNameStringifier.toString(mo, moSet));
                    // Each name is inserted at the front with a leading separator; for root,
                    // Europe and France the builder holds " > Europe > France" after the walk.
                    path.insert(0, SEPARATOR);
                }
                if (withPath) {
                    treePath = treePath.getParentPath();
                } else {
                    treePath = null;
                }
            }
            // Removes the leading separator, giving "Europe > France"; for a level 1 node the
            // builder is empty, and StringBuilder.delete then leaves it empty.
            path.delete(0, SEPARATOR.length());
            return path.toString();
        }

        private MoStringifier createGroupNameStringifier(ManagedObject mo) {
            // Nodes that the equity hierarchy marks for renaming are named from their
            // child-portfolio field; all other nodes use the group's external name.
            if (equityHierarchyFunctor != null && equityHierarchyFunctor.isToBeRenamed(mo)) {
                return descriptionHandler.getStringifier(attrResult.getChildPortfolioField());
            } else {
                return groupStringifier;
            }
        }
    }
}
