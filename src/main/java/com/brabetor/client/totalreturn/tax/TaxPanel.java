/*
 * Editing screen for tax rates that loads every tax type and tax value into one MoSet. Tax types
 * appear as a tree on the left, and the values of the selected type appear on the right with add
 * and delete buttons. One MoSelectionHandler ties the parts together: choosing a tax type
 * refreshes the value table, whose filter keeps only values carrying that type's ID, and the
 * actions read the same selections. Additions, edits and deletions stay in the MoSet until commit
 * applies them through MoAccess.
 */
package com.brabetor.client.totalreturn.tax;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.hierarchy.HierarchyAssocType;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.treetable.JMoTreeTableBuilder;
import com.brabetor.gui.mo.table.treetable.JTreeTableScrollPane;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.misc.TaxValueType;
import com.brabetor.metamodel.typology.TTaxType;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;

public class TaxPanel extends AbstractJMoPanel {

    private final MoAccess moAccess;
    private final boolean isRightReadOnly;

    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;

    /**
     * Shared with both tables and both toolbar actions; it is assigned only by loadData.
     */
    private MoSet moSet;

    private JMoTable taxValueTable;
    private JTreeTableScrollPane treeTablePanel;

    public TaxPanel(MoAccess moAccess, boolean isRightReadOnly) {
        this.moAccess = moAccess;
        this.descriptionHandler = moAccess.getDescriptionHandler();
        this.isRightReadOnly = isRightReadOnly;
        this.selectionHandler = new MoSelectionHandler();
        // Order matters: the layout reads moSet, and the listener refreshes taxValueTable, which
        // exists only after createLayout.
        loadData();
        createLayout();
        registerListeners();
        // Selects the first row of the tax type tree so the panel opens with a type chosen.
        treeTablePanel.getRightTable().getSelectionModel().setSelectionInterval(0, 0);
    }

    private void registerListeners() {
        // The value table's filter depends on the selected tax type, so the table is refreshed on
        // every tax type selection.
        selectionHandler.addListener(TTaxType.INSTANCE, (MoSingleSelectionListener) mo -> taxValueTable.refresh());
    }

    protected void loadData() {
        // Both queries run in one call and their results go into a single set, so tax types and
        // tax values are checked and committed together.
        moSet = MoSetBuilder.init(moAccess.getLocale())
                .addAll(moAccess.runQueries(new MoQuery[]{
                        moAccess.startQuery(TTaxType.INSTANCE).selectAll(),
                        moAccess.startQuery(TaxValueType.INSTANCE).selectAll()}))
                .getMoSet();
    }

    public boolean isModified() {
        return moSet.containsChanges(new ObjectType[0]);
    }

    public boolean commit() {
        return moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT, new ObjectType[0]);
    }

    protected void createLayout() {
        setLayout(new BorderLayout());
        JSplitPane splitPane = GUISplitPanelBuilder.initHorizontal()
                .setDividerLocation(350).setLeft(createTaxTypeTable())
                .setRight(createTaxValuePanel())
                .getSplitPane();
        add(splitPane, BorderLayout.CENTER);
    }

    private JScrollPane createTaxTypeTable() {
        // A synthetic root object is placed in the set so that the top-level tax types share a
        // common parent in the tree.
        ManagedObject rootMo = HierarchyRootType.createRoot("Root", 1);
        moSet.reset(new ObjectType[]{HierarchyRootType.INSTANCE}, Collections.singletonList(rootMo));

        Collection<ManagedObject> rootAssocMos = createRootAssocMos(rootMo);
        moSet.reset(new ObjectType[]{HierarchyAssocType.ASSOCIATION_TYPE}, rootAssocMos);

        // Two levels are declared: the root links to top-level tax types through the association
        // objects, and each tax type links to its children through PARENT_TAX_ID; both levels are
        // sorted by EXT_CODE.
        HierarchyManager hierarchyManager = HierarchyManagerBuilder.init(moSet)
                .declare(HierarchyRootType.ID, TTaxType.ID, HierarchyAssocType.ROOT_ID, HierarchyAssocType.ASSOCIATION_ID, MoFilter.ALL, MoFilter.ALL)
                .registerSorter(HierarchyRootType.INSTANCE, new HierarchyManagerBuilder.SimpleFieldSorter(TTaxType.EXT_CODE))
                .declare(TTaxType.ID, TTaxType.PARENT_TAX_ID, MoFilter.ALL, MoFilter.ALL)
                .registerSorter(TTaxType.INSTANCE, new HierarchyManagerBuilder.SimpleFieldSorter(TTaxType.EXT_CODE))
                .get(rootMo);

        // Tree nodes are labelled with the external code, and a second column shows the external
        // name.
        treeTablePanel = JMoTreeTableBuilder.init(moSet, hierarchyManager, TTaxType.INSTANCE, false, descriptionHandler, selectionHandler)
                .addColumn(TTaxType.EXT_CODE).setSpecificLabelStringifier(TTaxType.INSTANCE, (taxMo, moSet) -> taxMo.get(TTaxType.EXT_CODE))
                .addColumn(TTaxType.EXT_NAME).getTreeTable();

        treeTablePanel.setName("taxTypeTreeTablePanel");
        TableUtils.resizeColumns(treeTablePanel.getRightTable(), 175);
        // The tree opens fully expanded.
        treeTablePanel.expandAll();
        return treeTablePanel;
    }

    /**
     * Builds one association to the root for each tax type whose PARENT_TAX_ID is null; tax types
     * with a parent are reached through PARENT_TAX_ID instead.
     */
    private Collection<ManagedObject> createRootAssocMos(ManagedObject rootMo) {
        List<ManagedObject> rootAssocMos = new ArrayList<>();
        MoList taxMos = moSet.getAll(TTaxType.INSTANCE, new IsNullFilter(TTaxType.PARENT_TAX_ID));

        for (ManagedObject taxMo : taxMos) {
            rootAssocMos.add(HierarchyAssocType.createAssociation(taxMo.get(TTaxType.ID), rootMo));
        }

        return rootAssocMos;
    }

    private JPanel createTaxValuePanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(createToolBar(), BorderLayout.NORTH);
        panel.add(createTaxValueTable(), BorderLayout.CENTER);

        return panel;
    }

    private JScrollPane createTaxValueTable() {
        // The filter asks the selection handler on each call, so with no tax type selected the
        // table is empty. Only the rate column is editable, since the date is part of the key.
        // Multiple selection lets the delete action remove several values at once.
        taxValueTable = JMoTableBuilder.init(TaxValueType.INSTANCE, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, isRightReadOnly)
                .setFilter(taxValueMo -> {
                    ManagedObject taxTypeMo = selectionHandler.getLastSelectedMo(TTaxType.INSTANCE);
                    if (taxTypeMo == null) {
                        return false;
                    }
                    return IntegerUtils.equals(taxTypeMo.get(TTaxType.ID), taxValueMo.get(TaxValueType.TAX_ID));
                })
                .addColumn(TaxValueType.RATE_DATE)
                .addEditableColumn(TaxValueType.RATE_VALUE)
                .setSelectionMultiple(true)
                .getTable();
        taxValueTable.setName("taxValueTable");

        return new JScrollPane(taxValueTable);
    }

    private JToolBar createToolBar() {
        JToolBar toolBar = new JToolBar();

        // The panel serves as parent for the add dialog and its error message.
        toolBar.add(new AddTaxValueAction(moSet, selectionHandler, descriptionHandler, isRightReadOnly, this)).setName("addTaxValue");

        DeleteTaxValueAction deleteTaxValueAction = new DeleteTaxValueAction(moSet, selectionHandler, isRightReadOnly);
        toolBar.add(deleteTaxValueAction).setName("deleteTaxValue");
        deleteTaxValueAction.setEnabled(false);

        return toolBar;
    }
}
