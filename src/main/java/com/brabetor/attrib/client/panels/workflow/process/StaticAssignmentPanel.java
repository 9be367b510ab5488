/*
 * Builds the panel where a workflow process is assigned to entities, shown as a tree of
 * classification nodes with a check column. The constructor loads portfolio-classification
 * segments, their language rows, firm names and codes, the entities the visitor loads for the
 * process template type, and cached classification types into a local set. createLayout then adds
 * a hierarchy root, builds a two-level hierarchy over EntityClassificationType nodes, and shows it
 * in a tree table whose check column is backed by SelectedEntities, which writes association
 * objects into the external set. The toolbar offers open, search, select all, unselect all, a
 * classification combo and a checkbox that limits the tree to selected entities. flush empties the
 * loaded types and leaves the local set and visitor fields null.
 */
package com.brabetor.attrib.client.panels.workflow.process;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.classifications.ClassificationComboBuilder;
import com.brabetor.client.components.classifications.EntityClassificationType;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.TypologyType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.hierarchy.DefaultSorter;
import com.brabetor.core.mo.hierarchy.HierarchyAssocType;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.IsNotNullFilter;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.action.ActionInfoBuilder;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.jtree.actions.SearchMoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.treetable.JMoTreeTableBuilder;
import com.brabetor.gui.mo.table.treetable.JTreeTableScrollPane;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.UdSegmentLgType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.typology.TSegmentTypeType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JToolBar;

import org.jetbrains.annotations.NotNull;

class StaticAssignmentPanel extends AssignementPanel {
    private final Integer processId;
    private final boolean readOnly;
    private final MoSet externalMoSet;
    private final MoAccess moAccess;
    private final MoDescriptionHandler moDescriptionHandler;
    private final Integer processTypeId;

    /**
     * Not final because flush releases it.
     */
    private MoSet localMoSet;
    private LoadAssignementEntitiesVisitor loadEntitiesVisitor;

    @Override
    public void flush()
    {
        // Empties the three loaded segment and portfolio types in the local set before the
        // reference is dropped.
        localMoSet.reset(new ObjectType[]{UdSegmentType.INSTANCE,UdSegmentLgType.INSTANCE, PortfolioType.INSTANCE},new MoList());
        localMoSet = null;
        this.loadEntitiesVisitor.flush();
        this.loadEntitiesVisitor = null;

        removeAll();
    }

    StaticAssignmentPanel(MoAccess moAccess, MoSet moSet, Integer processTypeId, Integer processId, boolean isReadOnly) {
        this.processTypeId = processTypeId;
        this.moAccess = moAccess;
        this.moDescriptionHandler = moAccess.getDescriptionHandler();
        this.processId = processId;
        this.readOnly = isReadOnly;

        externalMoSet = moSet;

        loadEntitiesVisitor = new LoadAssignementEntitiesVisitor(moAccess);

        // The visitor has to exist before loadData, which visits the process type through it;
        // createLayout then needs both the filled set and the visitor's entity type.
        this.localMoSet = this.loadData(loadEntitiesVisitor);
        createLayout(localMoSet, loadEntitiesVisitor);
        setBorder(BorderFactory.createTitledBorder(ATRResource.getString("assignment")));
    }

    private MoSet loadData(final LoadAssignementEntitiesVisitor loadEntitiesVisitor) {

        // Runs three queries in one batch: segments of the portfolio classification segment type,
        // their language rows limited to segments of that same type, and firms with only name and
        // code selected.
        List<ManagedObject> mos = moAccess.runQueries(new MoQuery[]{
                moAccess.startQuery(UdSegmentType.INSTANCE, Constraints.equal(UdSegmentType.SEGMENT_TYPE_ID,TSegmentTypeType.PORTFOLIO_CLASSIFICATION_ID)).selectAll(),
                moAccess.startQuery(UdSegmentLgType.INSTANCE,Constraints.and(Constraints.equal(UdSegmentLgType.UD_SEGMENT_ID, UdSegmentType.ID),Constraints.equal(UdSegmentType.SEGMENT_TYPE_ID,TSegmentTypeType.PORTFOLIO_CLASSIFICATION_ID))).selectAll(),
                moAccess.startQuery(GipsFirmType.INSTANCE).select(GipsFirmType.NAME).select(GipsFirmType.CODE)
        });
        // Visiting the process template type lets the visitor load the entities for that type; its
        // getMos result is added to the set below.
        TProcessTemplateTypeType.visitType(processTypeId, loadEntitiesVisitor);
        // The local set uses the external set's locale, so names resolve in the same language as
        // the caller's data.
        return MoSetBuilder.init(
                externalMoSet.getCurrentLocale()).addAll(mos).addAll(loadEntitiesVisitor.getMos())
                .addAll(moAccess.getFromCache(getClassificationFields()))
                .getMoSet();
    }

    /**
     * Collects the target type of each index, reference and firm classification field, plus each
     * type's language companion where one exists, so the whole lot can be read from the cache in
     * one call.
     */
    private ObjectType[] getClassificationFields() {
        List<ObjectType> result = new ArrayList<ObjectType>();
        addTypes(result, ClassificationComboBuilder.INDEX_CLASSIFICATION_FIELDS);
        addTypes(result, ClassificationComboBuilder.REFERENCE_CLASSIFICATION_FIELDS);
        addTypes(result, ClassificationComboBuilder.FIRM_CLASSIFICATION_FIELDS);
        return result.toArray(new ObjectType[result.size()]);
    }

    private void addTypes(List<ObjectType> result, LinkField[] indexClassificationFields) {
        for (LinkField field : indexClassificationFields) {
            ObjectType targetType = field.getTargetType();

            result.add(targetType);

            // Some target types carry a language type under TypologyType.LG_KEY and others do not,
            // so null is skipped rather than added.
            ObjectType targetLgType = targetType.getAdditionalData(TypologyType.LG_KEY);
            if (targetLgType != null) {
                result.add(targetLgType);
            }
        }
    }

    private void createLayout(MoSet localMoSet, final LoadAssignementEntitiesVisitor loadEntitiesVisitor) {

        MoSelectionHandler localSelectionHandler = new MoSelectionHandler();

        // Puts a single root in the local set for the hierarchy to hang from, and empties the
        // association type so the hierarchy starts with no root-to-node links.
        ManagedObject rootMo = HierarchyRootType.createRoot("Root", 1);
        localMoSet.reset(new ObjectType[]{HierarchyRootType.INSTANCE}, Collections.singletonList(rootMo));
        localMoSet.reset(new ObjectType[]{HierarchyAssocType.ASSOCIATION_TYPE}, Collections.<ManagedObject>emptyList());

        // With no entity type from the visitor the panel stays empty: no layout manager, toolbar
        // or tree, though the root has already been placed in the set.
        if (loadEntitiesVisitor.getEntityObjectType() == null) return;

        setLayout(new BorderLayout());

        final CallBack panelCallBack = new AssignmentPanelCallBack(this);
        // One SelectedEntities instance is shared by the check column, both hierarchy filters and
        // the select-all and unselect-all actions, so all of them read and change the same
        // selection.
        final SelectedEntities selectedEntities = new SelectedEntities(externalMoSet, localMoSet, processId, readOnly, panelCallBack);

        final JCheckBox onlySelectedSettingsCheckBox = new JCheckBox(ATRResource.getString("export.setting.only.selected"), false);
        HierarchyManager hierarchyManager = createHierarchy(localMoSet, loadEntitiesVisitor, rootMo, selectedEntities, onlySelectedSettingsCheckBox);

        final JTreeTableScrollPane treeTablePanel = createTreeTableScrollPane(localMoSet, loadEntitiesVisitor, localSelectionHandler, selectedEntities, hierarchyManager);

        // The combo gets its own callback that, after the usual invalidate and repaint, also
        // refreshes the tree table UI so a new classification shows at once.
        JComboBox classificationCombo = ClassificationComboBuilder.init(new ClassificationChangeFunctor(localMoSet, hierarchyManager, processTypeId, new AssignmentPanelCallBack(this) {
            @Override
            public void refreshParentPanel() {
                super.refreshParentPanel();
                treeTablePanel.updateUI();
            }
        }), localMoSet, localSelectionHandler, moDescriptionHandler, moAccess, false).create();

        // If the builder gives no combo, the layout manager is already set but nothing is added,
        // so the panel shows empty.
        if (classificationCombo == null) {	return;	}

        // Toggling the checkbox resets the hierarchy so the filters in createHierarchy are applied
        // again, then expands every node so leaves that pass stay visible.
        onlySelectedSettingsCheckBox.addActionListener(createActionListenerForSelectedSettingsCheckbox(hierarchyManager, treeTablePanel));

        JToolBar toolBar = treeTablePanel.getDefaultTreeToolBar();
        // Inserted at index 0 so the open-entity button comes before the tree toolbar's default
        // buttons.
        toolBar.add(new JButton(loadEntitiesVisitor.getOpenEntityAction(localSelectionHandler, localMoSet, this)),0);
        toolBar.add(new SearchMoAction(new SearchMoAction.Context(treeTablePanel.getLeftTable().getTree(), hierarchyManager, localMoSet, moDescriptionHandler), EntityClassificationType.INSTANCE, treeTablePanel));
        toolBar.addSeparator();
        toolBar.add(new SelectAllEntitiesAction(selectedEntities,localMoSet)).setName("selectAll");
        toolBar.add(new UnselectAllEntitiesAction(selectedEntities,localMoSet)).setName("unselectAll");
        toolBar.addSeparator();
        toolBar.add(classificationCombo);
        toolBar.add(onlySelectedSettingsCheckBox);

        add(toolBar, BorderLayout.NORTH);
        add(treeTablePanel, BorderLayout.CENTER);

        resizeTables(treeTablePanel);
    }

    @NotNull
    private ActionListener createActionListenerForSelectedSettingsCheckbox(final HierarchyManager hierarchyManager, final JTreeTableScrollPane treeTablePanel) {
        return new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                hierarchyManager.reset();
                treeTablePanel.updateUI();
                treeTablePanel.expandAll();
            }
        };
    }

    private void resizeTables(final JTreeTableScrollPane treeTablePanel) {
        // Sets the left table's column 0 to a preferred width of 350, fixes the right table's
        // column 0 at 24 and gives its column 1 a preferred width of 120.
        TableUtils.setPreferredSize(treeTablePanel.getLeftTable(), 0, 350);
        TableUtils.fixSizeColumn(treeTablePanel.getRightTable(), 0, 24);
        TableUtils.setPreferredSize(treeTablePanel.getRightTable(), 1, 120);
    }

    @NotNull
    private JTreeTableScrollPane createTreeTableScrollPane(final MoSet localMoSet, final LoadAssignementEntitiesVisitor loadEntitiesVisitor, final MoSelectionHandler localSelectionHandler, final SelectedEntities selectedEntities, final HierarchyManager hierarchyManager) {
        // Columns in order: the tree drawn by ClassificationRenderer, a name column titled with
        // the entity type's name, an untitled check column backed by selectedEntities, and a code
        // column titled with the visitor's code field name and filled by CodeMoStringifier.
        JTreeTableScrollPane treeTablePanel = JMoTreeTableBuilder
                .init(localMoSet, hierarchyManager, EntityClassificationType.INSTANCE, false, moAccess.getDescriptionHandler(), localSelectionHandler)
                .useObjectTypeRenderer(EntityClassificationType.INSTANCE, new ClassificationRenderer(localMoSet, loadEntitiesVisitor))
                .addColumn(moDescriptionHandler.getName(loadEntitiesVisitor.getEntityObjectType()), EntityClassificationType.NAME)
                .addContainmentColumn("", selectedEntities)
                .addColumn(moDescriptionHandler.getName(loadEntitiesVisitor.getCodeField()), new CodeMoStringifier())
                .getTreeTableWithFixedLeft();

        treeTablePanel.setName("treeTable");
        return treeTablePanel;
    }

    private HierarchyManager createHierarchy(MoSet localMoSet, LoadAssignementEntitiesVisitor loadEntitiesVisitor, ManagedObject rootMo, final SelectedEntities selectedEntities, final JCheckBox onlySelectedSettingsCheckBox) {
        // Two levels: root to classification nodes through the association type, then each node to
        // its children by PARENT_ID. When the checkbox is off, both filters accept every node.
        // When it is on, the top-level filter keeps every group but only selected leaves. The
        // lower level keeps a group only if some leaf below it is selected, and for a leaf
        // hasOneLeafSelected gives the same answer as contains.
        return HierarchyManagerBuilder.init(localMoSet).declare(HierarchyRootType.ID, EntityClassificationType.ID, HierarchyAssocType.ROOT_ID, HierarchyAssocType.ASSOCIATION_ID, MoFilter.ALL, new MoFilter() {
            public boolean accept(ManagedObject mo) {
                // A top-level group stays visible even if none of its leaves is selected.
                if (mo.get(EntityClassificationType.ENTITY_ID) == null) {
                    return true;
                }
                return !onlySelectedSettingsCheckBox.isSelected() || selectedEntities.contains(mo);
            }
        })
                .declare(EntityClassificationType.ID, EntityClassificationType.PARENT_ID, MoFilter.ALL, new MoFilter() {
                    public boolean accept(ManagedObject mo) {
                        return !onlySelectedSettingsCheckBox.isSelected() || selectedEntities.hasOneLeafSelected(mo);
                    }
                }).registerSorter(HierarchyRootType.INSTANCE, DefaultSorter.init(localMoSet, moDescriptionHandler))
                .registerSorter(EntityClassificationType.INSTANCE, loadEntitiesVisitor.getSorter(localMoSet, moDescriptionHandler)).get(rootMo);
    }

    private static class CodeMoStringifier implements MoStringifier {
        public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
            // Groups, and a null row, show a blank code because only leaves carry an entity code.
            if (mo == null || mo.get(EntityClassificationType.ENTITY_ID) == null) {
                return "";
            }

            return mo.get(EntityClassificationType.CODE);
        }
    }

    /**
     * Lets SelectedEntities and the classification functor ask the panel to redraw without
     * depending on the panel class.
     */
    interface CallBack {
        void refreshParentPanel();

        JPanel getParentPanel();
    }


    private static class AssignmentPanelCallBack implements CallBack {
        private final JPanel parentPanel;

        private AssignmentPanelCallBack(JPanel parentPanel) {
            this.parentPanel = parentPanel;
        }

        public void refreshParentPanel() {
            // invalidate marks the layout stale so the repaint that follows lays out again.
            parentPanel.invalidate();
            parentPanel.repaint();
        }

        public JPanel getParentPanel() {
            return parentPanel;
        }
    }

    private static class SelectAllEntitiesAction extends CustomAbstractAction {

        private final SelectedEntities selectedEntities;
        private final MoSet localMoSet;

        private SelectAllEntitiesAction(SelectedEntities selectedEntities, MoSet localMoSet) {
            super(ActionInfoBuilder.init()
                    .withIcon(IconsResource.getImageIcon("selectAll"))
                    .withLabel(ATRResource.getString("selectAll")).get());
            this.selectedEntities = selectedEntities;
            this.localMoSet = localMoSet;
        }

        public void actionPerformed() {
            // Only leaves are passed, picked by a non-null entity id, so add does no subtree walk;
            // each add calls refreshParentPanel itself, giving one redraw per leaf, and nothing
            // happens when the panel is read-only.
            MoList entityClassifMos = localMoSet.getAll(EntityClassificationType.INSTANCE, new IsNotNullFilter(EntityClassificationType.ENTITY_ID));
            for (ManagedObject entityClassifMo : entityClassifMos) {
                selectedEntities.add(entityClassifMo);
            }
        }
    }

    private static class UnselectAllEntitiesAction extends CustomAbstractAction {
        private final SelectedEntities selectedEntities;
        private final MoSet localMoSet;

        private UnselectAllEntitiesAction(SelectedEntities selectedEntities, MoSet localMoSet) {
            super(ActionInfoBuilder.init()
                    .withIcon(IconsResource.getImageIcon("unselectAll"))
                    .withLabel(ATRResource.getString("unselectAll")).get());

            this.selectedEntities = selectedEntities;
            this.localMoSet = localMoSet;
        }

        public void actionPerformed() {
            // Mirrors select all: each leaf is removed on its own, deleting its association if
            // present and redrawing each time.
            MoList entityClassifMos = localMoSet.getAll(EntityClassificationType.INSTANCE, new IsNotNullFilter(EntityClassificationType.ENTITY_ID));
            for (ManagedObject entityClassifMo : entityClassifMos) {
                selectedEntities.remove(entityClassifMo);
            }
        }
    }


}
