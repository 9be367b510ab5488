/*
 * Implements the hide-returns mode of the segmentation parameter editor. It contributes
 * HideReturnsColumnPlugin, answers whether any HIDE_RETURNS value is set, clears or seeds those
 * values, and clears the flag on every group that has children. It also owns a leaf-bucket text
 * filter: the text field, a LeafBucketFilter that tests groups against its text, and the shared
 * leafBucketFilterMos set that collects the leaves currently matching.
 * createLeafBucketFilterTextFieldForHideReturns must run before the methods that touch the field
 * (erase, enable, clear, resize, toolbar, filter creation), because the field stays null until
 * then.
 */
package com.brabetor.client.eqafia.params.hidereturns;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.eqafia.params.segmentationparams.SegmentationParamContext;
import com.brabetor.client.eqafia.params.segmentationparams.SegmentationParamPlugin;
import com.brabetor.client.eqafia.params.segmentationparams.SpecificSegmentationParamGraphicTool;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.IsNotNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.jtree.JMoTree;
import com.brabetor.gui.mo.table.treetable.JMoTreeTable;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.param.AttrUdgroupParamType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdSegmentType;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SpecificGraphicToolForHideReturns implements SpecificSegmentationParamGraphicTool {

    /**
     * Leaves that pass the current text filter. It is filled by LeafBucketFilter as it visits
     * groups and emptied on every edit of the text field.
     */
    private final Set<ManagedObject> leafBucketFilterMos = new HashSet<>();
    private final SegmentationParamContext context;
    private JTextField leafBucketFilterTextField;

    public SpecificGraphicToolForHideReturns(SegmentationParamContext context) {
        this.context = context;
    }

    @Override
    public List<SegmentationParamPlugin> createPlugins() {
        List<SegmentationParamPlugin> localPlugins = new ArrayList<>();
        localPlugins.add(new HideReturnsColumnPlugin(context));
        return localPlugins;
    }

    @Override
    public MoList getAdditionnalInitialMos() {
        return MoList.empty();
    }

    @Override
    public MoQuery createAdditionnalQuery(MoAccess moAccess) {
        return MoQuery.NULL;
    }

    @Override
    public boolean hasParameters(MoSet moSet) {
        // A value of false also counts, since the filter accepts any non-null HIDE_RETURNS; only
        // parameter objects whose value is null are ignored.
        final MoList groupParams = context.getCurrentGroupParams(new IsNotNullFilter(AttrUdgroupParamType.HIDE_RETURNS), moSet);

        return groupParams.isNotEmpty();
    }

    @Override
    public void eraseGroupParams(MoSet localMoSet) {
        // Sets HIDE_RETURNS to null on every current parameter object rather than deleting the
        // objects, so a later hasParameters returns false. The filter text is then cleared as
        // well.
        context.getCurrentGroupParams(MoFieldFilter.ALL, localMoSet).forEachMoRun(mo -> localMoSet.update(mo.getKey(), AttrUdgroupParamType.HIDE_RETURNS, null));
        leafBucketFilterTextField.setText("");
    }

    @Override
    public void activateAtLeastOneParam(MoSet localMoSet) {
        // get a leaf group of the selected segmentation
        final ManagedObject currentSegmentMo = context.getSelectedSegmentMo();
        // Reads the selected segment's ID without a null check, so a segment must be selected
        // before this is called.
        final MoList segmentGroupMos = localMoSet.getAll(UdGroupType.INSTANCE, new MoFieldFilter(UdGroupType.UD_SEGMENT_ID, currentSegmentMo.get(UdSegmentType.ID)));
        ManagedObject currentGroupMo = null;
        for (final ManagedObject currentSegmentGroupMo : segmentGroupMos) {
            final MoList groupChildMos = context.getDirectChildren(currentSegmentGroupMo);
            // Picks the first group, in the order getAll returns, that has no direct children; if
            // the segment has no leaf, nothing is written.
            if (groupChildMos.isEmpty()) {
                currentGroupMo = currentSegmentGroupMo;
                break;
            }
        }
        if (currentGroupMo != null) {
            // activate the visibility of the leaf group
            context.updateOrCreateGroupParam(currentGroupMo, AttrUdgroupParamType.HIDE_RETURNS, false, localMoSet);
        }
    }

    @Override
    public void resizeTable(JMoTreeTable leftMoTreeTable, JMoTreeTable rightMoTreeTable) {
        // Only the first column of each table is resized: 400 on the left table and 200 on the
        // right.
        TableUtils.resizeColumn(leftMoTreeTable, 0, 400);
        TableUtils.resizeColumn(rightMoTreeTable, 0, 200);
    }

    @Override
    public void enableToolbarElement(MoSet localMoSet) {
        // The filter field is usable only when a segment is selected, at least one HIDE_RETURNS
        // value is set, and the right is not read-only.
        leafBucketFilterTextField.setEnabled(context.getSelectedSegmentMo() != null
                && hasParameters(localMoSet)
                && !context.isRightReadOnly());
    }

    @Override
    public void createDefaultPanelForBucketCalculationMode(List<SegmentationParamPlugin> plugins, GUIGridPanelBuilder mainPanelBuilder) {
        //No admin panel in this mode
    }

    @Override
    public void addSearchActionToToolbarForBucketCalculationMode(JMoTree moTree, HierarchyManager hierarchyManager, JComponent panel, JToolBar tableToolBar, ReadOnlyMoSet moSet) {
        //No search action in this mode
    }

    @Override
    public void addSearchActionToMenuForBucketCalculationMode(JMoTree moTree, HierarchyManager hierarchyManager, JComponent panel, JMoPopupMenu popupMenu, ReadOnlyMoSet moSet) {
        //No search action in this mode
    }

    @Override
    public MoFilter createLeafBucketFilterForHideReturns(MoSet localMoSet) {
        // The filter holds the field itself and reads its text on every accept call, so later
        // typing is seen without building a new filter.
        return new LeafBucketFilter(leafBucketFilterTextField, localMoSet);
    }

    @Override
    public void clearLeafBucketFilterTextFieldForHideReturns() {
        this.leafBucketFilterTextField.setText("");
    }

    @Override
    public Set<ManagedObject> getLeafBucketFilterMosForHideReturns() {
        // Returns the live set itself, so callers see later additions and clears.
        return leafBucketFilterMos;
    }

    @Override
    public void resizeLeafBucketFilterTextFieldForHideReturns() {
        JComponentUtils.resizeComponent(leafBucketFilterTextField, new Dimension(100, 25));
    }

    @Override
    public void fixHideReturnsOnParentBucketForHideReturns(MoSet moSet) {

        // Starting at the segmentation's root group, the walk below sets HIDE_RETURNS to false on
        // each group that has children and leaves the leaf groups unchanged.
        ManagedObject rootGroupMo = context.getRootGroupMo(moSet);

        // walk down from the root group through the whole hierarchy
        propagateFixHideReturnsOnBucket(rootGroupMo, moSet);
    }

    @Override
    public void createLeafBucketFilterTextFieldForHideReturns(MoSet localMoSet) {
        // The editor factory receives the read-only flag, and the field is also disabled directly
        // when the right is read-only.
        final JMoEditorFactory jMoEditorFactory = new JMoEditorFactory(localMoSet, context.getSelectionHandler(), context.getDescriptionHandler(), context.isRightReadOnly());
        leafBucketFilterTextField = jMoEditorFactory.getJTextField();
        leafBucketFilterTextField.setName("searchTextField");
        leafBucketFilterTextField.setEnabled(!context.isRightReadOnly());
        leafBucketFilterTextField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                filterUpdated();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                filterUpdated();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                filterUpdated();
            }

            private void filterUpdated() {
                // The matched-leaf set is emptied before the refresh, so leaves matched by the
                // previous text do not carry over while the tree is rebuilt.
                leafBucketFilterMos.clear();
                context.refreshTree();
            }
        });
    }

    @Override
    public void addLeafBucketFilterToToolbarForHideReturns(JToolBar tableToolBar) {
        tableToolBar.add(createLeafBucketFilterPanel());
        tableToolBar.addSeparator();
    }

    /**
     * Clears the hideReturns parameter on every parent bucket below the given group
     */
    private void propagateFixHideReturnsOnBucket(ManagedObject udGroupMo, MoSet moSet) {

        MoList udGroupChildMos = this.context.getDirectChildren(udGroupMo);

        // Only groups with children are corrected, but the recursion below still descends into
        // every child, so the whole subtree is visited.
        if (udGroupChildMos.isNotEmpty()) {
            updateHideReturns(udGroupMo, moSet);
        }

        for (ManagedObject udGroupChildMo : udGroupChildMos) {
            propagateFixHideReturnsOnBucket(udGroupChildMo, moSet);
        }
    }

    private JPanel createLeafBucketFilterPanel() {
        return GUIGridPanelBuilder.init()
                .add(new JLabel(ATRResource.getString("bucket.configuration.bucketFilter")))
                .add(leafBucketFilterTextField)
                .getFilledPanel();
    }

    private void updateHideReturns(ManagedObject udGroupTree, MoSet moSet) {

        if (udGroupTree == null) {
            return;
        }

        final ManagedObject udGroupParamMo = this.context.getGroupParamMo(udGroupTree, moSet);
        if (udGroupParamMo != null) {
            Object hideReturnsValue = udGroupParamMo.get(AttrUdgroupParamType.HIDE_RETURNS);
            // Only an exact TRUE is rewritten to false; null or false values are left untouched,
            // and a group without a parameter object gets none.
            if (Boolean.TRUE.equals(hideReturnsValue)) {
                moSet.update(udGroupParamMo.getKey(), AttrUdgroupParamType.HIDE_RETURNS, false);
            }
        }
    }

    /**
     * Tree filter driven by the text field: with empty text it accepts every group and seeds the
     * matched set with all leaves of the selected segment; otherwise it accepts leaves whose label
     * contains the text and parents that have such a leaf below them.
     */
    private class LeafBucketFilter implements MoFilter {

        private final JTextField leafBucketFilterTextField;
        private final MoSet moSet;
        /**
         * Guards the one-time seeding of the matched set while the text stays empty; it is reset
         * as soon as text is present.
         */
        private boolean isLeafBucketFilterMosInitialized = false;

        private LeafBucketFilter(JTextField leafBucketFilterTextField, MoSet moSet) {
            this.leafBucketFilterTextField = leafBucketFilterTextField;
            this.moSet = moSet;
        }

        @Override
        public boolean accept(ManagedObject udGroupMo) {

            String filterText = leafBucketFilterTextField.getText();
            if (filterText.isEmpty()) {
                // With empty text, the first accept call fills the set with every leaf and later
                // calls skip it, since accept runs once per group.
                if (!isLeafBucketFilterMosInitialized) {
                    initialiseFilteredLeafBucketMos();
                    isLeafBucketFilterMosInitialized = true;
                }
                return true;
            }

            // We reinitialise the booleans
            isLeafBucketFilterMosInitialized = false;
            return acceptGroupAndFillFilteredLeafBucketMos(udGroupMo, filterText);
        }

        private boolean acceptGroupAndFillFilteredLeafBucketMos(ManagedObject udGroupMo, String filterText) {
            boolean isFilteredFromText;
            final MoStringifier stringifier = TypeStringifiers.getStringifier(udGroupMo.getObjectType());
            // Leaves are matched on their own label, while a parent's label is never tested; a
            // parent passes only through its descendants.
            boolean hasChild = SpecificGraphicToolForHideReturns.this.context.getDirectChildren(udGroupMo).isNotEmpty();

            if (hasChild) {
                isFilteredFromText = acceptParent(udGroupMo, moSet, stringifier);
            } else {
                String groupTreeLabel = stringifier.toString(udGroupMo, moSet);
                isFilteredFromText = acceptString(filterText, groupTreeLabel);
                if (isFilteredFromText) {
                    leafBucketFilterMos.add(udGroupMo);
                }
            }

            return isFilteredFromText;
        }

        private void initialiseFilteredLeafBucketMos() {
            ManagedObject selectedSegmentMo = context.getSelectedSegmentMo();
            Set<ManagedObject> leafBucketMos = new HashSet<>();

            if (selectedSegmentMo != null) {
                Integer segmentId = selectedSegmentMo.get(UdSegmentType.ID);
                // The segment's top group is looked up by a group key built from the segment's ID.
                ManagedObject udSegmentGroupMo = moSet.findMo(KeyBuilder.createSingle(UdGroupType.INSTANCE, segmentId));

                addLeaves(udSegmentGroupMo, leafBucketMos);
                leafBucketFilterMos.addAll(leafBucketMos);
            }
        }

        /**
         * Depth-first collection of groups with no direct children; a group passed in without
         * children is itself added as the single leaf.
         */
        private void addLeaves(final ManagedObject udSegmentGroupMo, final Set<ManagedObject> result) {
            final MoList children = SpecificGraphicToolForHideReturns.this.context.getDirectChildren(udSegmentGroupMo);
            if (children.isEmpty()) {
                result.add(udSegmentGroupMo);
            } else {
                for (ManagedObject child : children) {
                    addLeaves(child, result);
                }
            }
        }

        private boolean acceptParent(ManagedObject udGroupMo, MoSet moSet, MoStringifier stringifier) {
            boolean isChildAccepted;
            // Used only as an "any child matched" marker; adding false values from nested parents
            // has no effect on the result.
            Set<Boolean> isParentAccepted = new HashSet<>();
            final MoList childUdGroupMos = SpecificGraphicToolForHideReturns.this.context.getDirectChildren(udGroupMo);
            for (ManagedObject childUdGroupMo : childUdGroupMos) {
                boolean hasChild = SpecificGraphicToolForHideReturns.this.context.getDirectChildren(childUdGroupMo).isNotEmpty();

                if (hasChild) {
                    isChildAccepted = acceptParent(childUdGroupMo, moSet, stringifier);
                    isParentAccepted.add(isChildAccepted);
                } else {
                    String groupTreeLabel = stringifier.toString(childUdGroupMo, moSet);
                    // Reads the field text again instead of taking it as a parameter; it is the
                    // same field that accept reads.
                    isChildAccepted = acceptString(leafBucketFilterTextField.getText(), groupTreeLabel);
                    // Matching leaves are added to the shared set while the parent is tested, and
                    // the HashSet drops a leaf that is also added when accept visits it directly.
                    if (isChildAccepted) {
                        leafBucketFilterMos.add(childUdGroupMo);
                        isParentAccepted.add(Boolean.TRUE);
                    }
                }
            }

            // True if any descendant leaf matched. For example, under a parent with leaves "North"
            // and "South", the text "nor" matches "North", so the parent is accepted.
            return isParentAccepted.contains(Boolean.TRUE);
        }

        private boolean acceptString(String filteringText, String treeStringValue) {
            // An empty filter matches everything, and an empty label never matches a non-empty
            // filter.
            if (StringUtils.isEmptyString(filteringText)) {
                return true;
            }

            if (StringUtils.isEmptyString(treeStringValue)) {
                return false;
            }

            // Case-insensitive substring test: with the filter "ret" and the label "Returns", the
            // check is whether "RETURNS" contains "RET", which is true.
            return treeStringValue.toUpperCase()
                    .contains(filteringText.toUpperCase());
        }
    }

}
